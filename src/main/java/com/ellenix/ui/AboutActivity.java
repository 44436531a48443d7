package com.ellenix.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.manage.Theme;
import com.ellenix.util.DateUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AboutActivity extends BaseActivity {

    private TextView tvTitle;
    private TextView tvBuildDate, tvVersion, tvCopyright;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ((ImageButton)findViewById(R.id.restaurant_menu)).setVisibility(View.INVISIBLE);
        tvTitle = (TextView)findViewById(R.id.restaurant_title);
        tvBuildDate = (TextView)findViewById(R.id.tvBuildDate);
        tvVersion = (TextView)findViewById(R.id.tvVersion);
        tvCopyright = (TextView) findViewById(R.id.tvCopyright);

        // Passing null for all four sides removes any icon the shared header layout places beside
        // the title.
        tvTitle.setCompoundDrawables(null, null, null,null);

        tvTitle.setText(getResources().getString(R.string.about_title));

        // copyright notice with the current year
        tvCopyright.setText(String.format(getString(R.string.copyright),
                new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
        Theme.setTypeface(tvTitle, Theme.Style.BOLD);
        // initFonts sets MEDIUM on the same title view right after the BOLD call, so MEDIUM is the
        // style requested last.
        initFonts();
        try {
            String versionName = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;

            // versionName is substituted into the build_version format string, so that resource
            // must contain exactly one string placeholder.
            tvVersion.setText(String.format(getString(R.string.build_version), versionName));
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
            // build date is taken from the installed APK's modification time
            String date = DateUtil.getStringTime(new File(ai.sourceDir).lastModified(),"MM/dd/yyyy");
            tvBuildDate.setText(String.format(getString(R.string.build_date), date));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onClickBackHome(View v) {
        finish();
    }

    private void initFonts(){
        Theme.setTypeface(tvTitle, Theme.Style.MEDIUM);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds content after a configuration change that the activity handles itself instead
        // of being recreated.
        onContentChanged();
    }
}
