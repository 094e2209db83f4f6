/*
 * Declares an activity class with no members beyond what AppCompatActivity provides.
 */
package com.prirotor.app.activities;

import androidx.appcompat.app.AppCompatActivity;

public class SettingFragment extends AppCompatActivity {
}
