/*
 * Builds the information screen: a toolbar whose up arrow goes back, three icons that each open a
 * store listing, and an options menu whose one handled item shows an upgrade dialog. Every link
 * goes out as a view intent, either through openUrl or built inline in the dialog's button
 * handler.
 */
package com.talnerex.videoplayer.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.talnerex.videoplayer.R;

public class AboutActivity extends AppCompatActivity {
    /**
     * Hands the URL to the system as a view intent; startActivity throws ActivityNotFoundException
     * when no installed app can open it.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Clicking the up arrow runs onBackPressed, so this screen closes back to whichever screen
        // opened it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle("Information");
        // Each of the three icons opens its own store page; the ids must exist in activity_about,
        // or findViewById returns null and setting the listener throws.
        findViewById(R.id.vibesIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl("https://play.google.com/store/apps/details?id=com.example.motivationalvibes&hl=en");
            }
        });
        findViewById(R.id.puzzler).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl("https://play.google.com/store/apps/details?id=com.example.puzzler");
            }
        });
        findViewById(R.id.ultimate_player).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl("https://play.google.com/store/apps/details?id=com.example.ultimateplayer");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true is what makes the inflated info_menu appear.
        getMenuInflater().inflate(R.menu.info_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.free_upgrade:
                AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
                builder.setTitle("Free Upgrade");
                // Html.fromHtml treats the plain newlines as whitespace, so the br tags are what
                // split the message into three lines, and the b tags bold the two button names.
                builder.setMessage(Html.fromHtml("Read the description in Play store to know how to upgrade the player. PRESS\n<br><b>Let's Go:</b> To upgrade the player for free.\n<br><b>I'm Fine:</b> To help the developer by buying the PRO version or Keep using the free version."));
                builder.setPositiveButton("Let's Go", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Same view-intent pattern as openUrl, written out inline inside the
                        // dialog callback.
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.videoplayer"));
                        startActivity(intent);
                    }
                });
                // The empty handler still gives the dialog a second button; AlertDialog dismisses
                // itself after any button click.
                builder.setNegativeButton("I'm Fine", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                return true;
        }

        // Any other item, including ones the superclass handles, falls through to here.
        return super.onOptionsItemSelected(item);
    }
}
