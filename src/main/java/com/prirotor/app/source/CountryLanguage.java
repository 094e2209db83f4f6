package com.prirotor.app.source;

/**
 * One row of the language list that SelLanguageAdapter shows (a listviewrow_language row each):
 * the language's name as the row shows it.
 */
public class CountryLanguage {
    private final String mName;

    public CountryLanguage(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }
}
