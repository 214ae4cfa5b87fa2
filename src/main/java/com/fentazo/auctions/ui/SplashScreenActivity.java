/*
 * Fills a plain ImageView with the stored splash logo file, or leaves it blank when the file does
 * not exist.
 */
package com.fentazo.auctions.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.fentazo.auctions.util.BaseApplication;

import java.io.File;

/**
 * Shows the tenant's splash logo, downloaded by BrandingActivity.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView logo = new ImageView(this);
        File file = BaseApplication.getAppInstance().getBrandingController().getIconManager().getSplashScreenLogoFile();
        if (file.exists()) {
            logo.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
        setContentView(logo);
    }
}
