package com.prirotor.app.source;

/**
 * One row of the language list that SelLanguageAdapter shows (a listviewrow_language row each).
 * The adapter reads nothing from it, so it holds nothing.
 */
public class CountryLanguage {
}
