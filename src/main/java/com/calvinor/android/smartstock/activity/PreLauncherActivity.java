/*
 * Gates app start behind a terms-of-use page, then a guide page, then a first-run setup page, and
 * hands off to Launcher once these are done. The default SharedPreferences hold the state:
 * "TERMS_OF_USE" equal to 1 means the terms were accepted, and "LANG" plus "MARKET" both being
 * present means setup is done. onCreate shows the terms when the flag is missing. Its accept
 * handler stores the flag and swaps in the guide, and that page's OK button calls showPreConfig.
 * showPreConfig either goes straight to Launcher or builds four spinners whose positions are
 * stored as strings when OK is pressed.
 */
package com.calvinor.android.smartstock.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvinor.android.common.utils.DisplayUtils;
import com.calvinor.android.smartstock.R;

/**
 * First screen of the app; every path ends either in finish() or in starting Launcher and then
 * finishing.
 */
public class PreLauncherActivity extends BaseActivity {

    /**
     * Its label and click handler change per page: reject on the terms page, then OK on the guide
     * and setup pages.
     */
    Button rejectButton;

    /**
     * Shown only on the terms page and set invisible afterwards, so a single button remains.
     */
    Button acceptButton;

    TextView titleView;

    /**
     * Each page replaces this container's children with its own view, so only one page is shown at
     * a time.
     */
    LinearLayout contentContainer;

    /**
     * Set by showPreConfig from the screen size and read again in the OK handler to undo the
     * reordered font list.
     */
    boolean largeFont;
    @Override
    protected final void onPrepareContent() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pre_launcher);
        titleView = (TextView) findViewById(R.id.headerTitle);
        contentContainer = (LinearLayout) findViewById(R.id.container);
        // Children added to the container fade in by way of this layout animation.
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(
                animation);
        contentContainer.setLayoutAnimation(layoutAnimationController);
        acceptButton = (Button)findViewById(R.id.button1);
        rejectButton = (Button)findViewById(R.id.button2);
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean shouldLaunch = false;
        // A missing key reads as 0, so a fresh install always sees the terms; only the stored
        // value 1 skips them.
        if (defaultSharedPreferences.getInt("TERMS_OF_USE", 0) != 1) {
            TextView textView = new TextView(this);
            textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setLineSpacing(0.2f, 1.1f);
            int padding = DisplayUtils.dipToPx(this ,10);
            textView.setPadding(padding, padding, padding, padding);

            titleView.setText(R.string.termsofuse);
            // The app name fills two format slots in the terms text, so the same value is passed
            // twice.
            textView.setText(String.format(getString(R.string.terms), app.getAppName(), app.getAppName()));
            contentContainer.removeAllViews();
            contentContainer.addView(textView);
            acceptButton.setText(R.string.accept);
            rejectButton.setText(R.string.reject);
            // Kept so the accept handler can reuse the same text view for the widget tip after the
            // terms are accepted.
            final TextView termsView = textView;
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                    editor.putInt("TERMS_OF_USE", 1);
                    // commit() writes synchronously, so the flag is stored before the guide
                    // appears, and a restart from here skips the terms.
                    editor.commit();
                    titleView.setText(R.string.guide);
                    contentContainer.removeAllViews();
                    WebView webView = new WebView(PreLauncherActivity.this);
                    // The guide page fills the container.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    webView.setLayoutParams(layoutParams);
                    contentContainer.addView(webView);

                    StringBuilder url = new StringBuilder("file:///android_asset/");
                    // The guide asset is picked by the app's Chinese variant: demo_hant.html for
                    // traditional, demo.html otherwise.
                    if (app.isTraditionalChinese())

                    {
                        url.append("demo_hant.html");

                    }else
                        url.append("demo.html");
                    webView.loadUrl(url.toString());

                    termsView.setText(String.format(getString(R.string.do_you_know_widget), app.getAppName(), app.getAppName()));
                    acceptButton.setVisibility(View.INVISIBLE);
                    rejectButton.setText(R.string.ok);
                    // Replaces the old finish() handler: on the guide page the same button moves
                    // on to setup instead of leaving.
                    rejectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            showPreConfig();
                        }
                    });
                }
            });
            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Declining the terms closes the activity without storing anything, so the
                    // terms appear again on the next launch.
                    finish();
                }
            });
            shouldLaunch = false;
        }else{
            shouldLaunch = true;
        }
        if (!shouldLaunch)
            return;

        // Reached only when the terms were already accepted; showPreConfig then either launches
        // directly or asks for setup.
        showPreConfig();
    }

    @Override
    protected final void onPrepareFooter() {
    }

    /**
     * Called from onCreate or from the guide page's OK button; requires titleView,
     * contentContainer and both buttons to have been set by onCreate.
     */
    final void showPreConfig()
    {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Both keys must exist; FONT and BACKGROUND are not checked, so setup is skipped even if
        // only those two are missing.
        boolean hasConfig =  preferences.contains("LANG") && preferences.contains("MARKET");
        if (hasConfig)
        {
            startActivity(new Intent(this, Launcher.class));
            finish();
            return;
        }

        titleView.setText(R.string.pre_config);
        rejectButton.setText(R.string.ok);
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pageView = layoutInflater.inflate(R.layout.pre_config, null);
        TextView langTxt = (TextView)pageView.findViewById(R.id.textView1);
        TextView marketTxt = (TextView)pageView.findViewById(R.id.textView2);
        TextView fontTxt = (TextView)pageView.findViewById(R.id.textView3);
        TextView bgTxt = (TextView)pageView.findViewById(R.id.textView4);

        langTxt.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        marketTxt.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        fontTxt.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        bgTxt.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        langTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        marketTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        fontTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        bgTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        langTxt.setText(getString(R.string.set_lang_title));
        marketTxt.setText(getString(R.string.set_market_title));
        fontTxt.setText(getString(R.string.set_font_title));
        bgTxt.setText(getString(R.string.set_background_title));

        final Spinner langSpinner = (Spinner)pageView.findViewById(R.id.spinner1);
        final Spinner marketSpinner = (Spinner)pageView.findViewById(R.id.spinner2);
        final Spinner fontSpinner = (Spinner)pageView.findViewById(R.id.spinner3);
        final Spinner backgroundSpinner = (Spinner)pageView.findViewById(R.id.spinner4);

        final boolean traditional = app.isTraditionalChinese();
        // For traditional users their own option is listed first, so list positions no longer
        // match the stored indexes and are remapped in the OK handler.
        String[] lang = traditional ? new String[]{getString(R.string.lang_hant), getString(R.string.lang_hans)} : new String[]{getString(R.string.lang_hans), getString(R.string.lang_hant)};
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lang);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        langSpinner.setAdapter(spinnerArrayAdapter);

        String[] markets = traditional ? new String[]{getString(R.string.market_hk), getString(R.string.market_cn)} : new String[]{getString(R.string.market_cn), getString(R.string.market_hk)};
        spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, markets);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        marketSpinner.setAdapter(spinnerArrayAdapter);


        largeFont = DisplayUtils.isLargeScreen(this);
        String[] fonts = new String[]{getString(R.string.font_normal), getString(R.string.font_big), getString(R.string.font_large)};
        // On large screens the list is rotated to big, large, normal so that big comes first as
        // the default selection.
        String[] fontSizes = largeFont ? new String[]{getString(R.string.font_big), getString(R.string.font_large),getString(R.string.font_normal)} : fonts;
        spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fontSizes);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontSpinner.setAdapter(spinnerArrayAdapter);

        String[] bgs = new String[]{getString(R.string.background_white), getString(R.string.background_black)};
        spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bgs);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        backgroundSpinner.setAdapter(spinnerArrayAdapter);

        contentContainer.removeAllViews();
        contentContainer.addView(pageView);

        acceptButton.setVisibility(View.INVISIBLE);
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(PreLauncherActivity.this).edit();
                // The stored value is the index in the non-traditional order. With traditional on,
                // position 0 is stored as "1" and position 1 as "0".
                int lang = langSpinner.getSelectedItemPosition();
                if (!traditional) {
                    prefsEditor.putString("LANG", lang+"");
                }else{
                    prefsEditor.putString("LANG", lang == 0 ? "1" : "0");
                }

                // Same swap as the language: when traditional, picking the first market in the
                // list (position 0) stores "1".
                int market = marketSpinner.getSelectedItemPosition();
                if (!traditional) {
                    prefsEditor.putString("MARKET", market+"");
                }else{
                    prefsEditor.putString("MARKET", market == 0 ? "1" : "0");
                }
                int font = fontSpinner.getSelectedItemPosition();
                // on large screens the list starts at "big", so map the position back to the stored index
                if (largeFont) {
                    // Position 0 (big) becomes 1, 1 (large) becomes 2, and 2 (normal) becomes 0,
                    // matching the order of the fonts array.
                    font = font == 2 ? 0 : font+1;
                }
                prefsEditor.putString("FONT", font+"");
                prefsEditor.putString("BACKGROUND", backgroundSpinner
                        .getSelectedItemPosition()+"");
                // Committed before Launcher starts so it reads the new values; once LANG and
                // MARKET exist, later launches skip setup.
                prefsEditor.commit();
                startActivity(new Intent(PreLauncherActivity.this, Launcher.class));
                finish();
            }
        });
    }
}
