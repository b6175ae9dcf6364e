/*
 * Opens a prompt screen with a title and text passed in intent extras and reports that it was
 * shown. The static launch method starts the activity and sends an action event with the click
 * URL. onCreate then fills the layout's views and gives the ok and cancel buttons listeners that
 * hold this activity.
 */
package de.fenvemex.android.utils.adunits;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.fenvemex.android.utils.observer.EventReporter;
import de.fenvemex.android.utils.observer.EventType;
import de.fenvemex.wallpaper_daynight.lib.ads.Ids;
import de.fenvemex.wallpaper_daynight.lib.ads.Layouts;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows an AdPrompt interstitial
 */
public class AdPromptInterstitial extends Activity
{
    /**
     * Show the AdPrompt interstitial
     */
    public static void launch(Context context, String clickUrl, String title, String text)
    {
        // The title and text keys here must match the keys that onCreate reads back.
        Intent intent = new Intent(context, AdPromptInterstitial.class);
        intent.putExtra("click_url", clickUrl);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        context.startActivity(intent);

        // The event is sent from the caller's context right after the start request, whether or
        // not the activity has been created yet.
        EventReporter reporter = new EventReporter(context);
        Map<String,String> eventData = new HashMap<String, String>();
        eventData.put("ACT", "ADPROMPT_SHOW");
        eventData.put("CLICK_URL", clickUrl);
        reporter.sendEvent(null, EventType.ACTION, eventData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // setContentView must run before the findViewById calls, or they find no views.
        setContentView(Layouts.adprompt_interstitial);
        Intent intent = this.getIntent();
        TextView titleView = (TextView) findViewById(Ids.adprompt_title);
        titleView.setText(intent.getStringExtra("title"));
        TextView textView = (TextView) findViewById(Ids.adprompt_text);
        textView.setText(intent.getStringExtra("text"));

        Button okButton = (Button) findViewById(Ids.adprompt_ok);
        okButton.setOnClickListener(new PromptOkListener(this));

        // Cancel is looked up as a plain View, so the layout may use any clickable view for it.
        View cancelButton = findViewById(Ids.adprompt_cancel);
        cancelButton.setOnClickListener(new PromptCancelListener(this));
    }
}
