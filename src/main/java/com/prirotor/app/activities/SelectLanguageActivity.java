/*
 * Lets the user pick one app language from a single-choice list, then saves it and restarts the
 * task at LawActivity so the next activities attach with that locale. An item click stores the
 * list position through setLanguageType and remembers the matching Locale. The OK button then
 * saves that Locale as a "language_COUNTRY" string that the activities' attachBaseContext methods
 * read back. isChoosed and mChoiceLocale carry the choice from the list click to the OK button.
 */
package com.prirotor.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.R;

import java.util.Locale;

public class SelectLanguageActivity extends AppCompatActivity {

    //language names shown in the list
    private String[] mLanguageNames = Application.getInstance().getResources().getStringArray(R.array.languages);

    /**
     * List positions, also saved as the language type; the list order of R.array.languages has to
     * match them.
     */
    final int LOCALE_TRADITIONAL_CHINESE = 0;//zh_TW
    final int LOCALE_SIMPLIFIED_CHINESE = 1;//zh_CN
    final int LOCALE_ENGLISH = 2;//en_US
    final int LOCALE_NL = 3;//nl_NL
    final int LOCALE_JP = 4;//ja_JP

    private ListView lvCheckBox;
    private TextView mOKTextView;

    Locale mChoiceLocale = null;

    Toast mToast;
    boolean isChoosed = false;
    private String TAG = SelectLanguageActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(AppPreference.getAppThemeColorType() == 1? R.style.AppThemeBlue: R.style.AppThemePink);
        setContentView(R.layout.activity_sel_language);

        lvCheckBox = findViewById(R.id.language_list);
        lvCheckBox.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        lvCheckBox.setAdapter(new ArrayAdapter<String>(
                this, android.R.layout.simple_list_item_multiple_choice, mLanguageNames));

        lvCheckBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set on any item click and never cleared, so OK goes ahead once anything has been
                // tapped.
                isChoosed = true;
                switch (position) {
                    case LOCALE_TRADITIONAL_CHINESE:
                        AppPreference.setLanguageType(LOCALE_TRADITIONAL_CHINESE);
                        // Locale.TRADITIONAL_CHINESE is zh_TW, so OK would save "zh_TW".
                        mChoiceLocale = Locale.TRADITIONAL_CHINESE;

                        break;
                    case LOCALE_SIMPLIFIED_CHINESE:
                        AppPreference.setLanguageType(LOCALE_SIMPLIFIED_CHINESE);
                        mChoiceLocale = Locale.SIMPLIFIED_CHINESE;

                        break;
                    case LOCALE_ENGLISH:
                        AppPreference.setLanguageType(LOCALE_ENGLISH);
                        mChoiceLocale = Locale.US;

                        break;
                    case LOCALE_NL:
                        AppPreference.setLanguageType(LOCALE_NL);
                        // Built directly, as Java has no ready constant for Dutch in the
                        // Netherlands.
                        mChoiceLocale = new Locale("nl","NL");

                        break;
                    case LOCALE_JP:
                        AppPreference.setLanguageType(LOCALE_JP);
                        mChoiceLocale = Locale.JAPAN;

                        break;
                    default:
                        break;
                }
            }
        });

        mOKTextView = findViewById(R.id.ok);
        mOKTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isChoosed) {
                    // Cancels the previous toast so repeated taps replace the message instead of
                    // queuing more of them.
                    if(mToast != null){
                        mToast.cancel();
                    }

                    mToast = Toast.makeText(
                            getBaseContext(),
                            getString(R.string.select_language_no_choose),
                            Toast.LENGTH_SHORT);
                    mToast.show();

                } else {
                    // For example Locale.JAPAN gives "ja_JP"; Locale.setDefault then changes the
                    // process locale at once.
                    AppPreference.setLanguage(mChoiceLocale.getLanguage() + "_" + mChoiceLocale.getCountry());
                    Locale.setDefault(mChoiceLocale);
                    Intent i = new Intent(SelectLanguageActivity.this, LawActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity in the current
                    // task, this one included, so back cannot return to the picker.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    overridePendingTransition(R.anim.screen_fade_in, R.anim.screen_fade_out);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When brought back with FLAG_ACTIVITY_CLEAR_TOP, opens MainActivity and closes this
        // screen.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            startActivity(new Intent(this,MainActivity.class));
            finish();
        }
    }

}
