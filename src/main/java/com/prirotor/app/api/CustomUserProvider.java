/*
 * Keeps one lazily built instance for the whole process, handed out by a synchronized getter so
 * simultaneous first calls create only one.
 */
package com.prirotor.app.api;

/**
 * 客戶provider
 * */
public class CustomUserProvider {

    private static CustomUserProvider customUserProvider = null;

    public static synchronized CustomUserProvider getInstance(){
        if(customUserProvider==null)
        {
            customUserProvider=new CustomUserProvider();
        }
        return customUserProvider;
    }

    private CustomUserProvider(){
    }
}
