/*
 * Tracks time split between two user-labelled activities, S (default "Studying") and P (default
 * "Procrastinating"), with one chronometer per side. Nearly all state lives in one private
 * SharedPreferences file: elapsed times, chronometer bases, the selected side, running and service
 * flags, timer progress and options. TimerService, ChangeActivityService and two broadcast
 * receivers are started or signalled with that same file. Each chronometer tick writes the
 * selected side's elapsed time and redraws through updateLayout, which also drives the optional
 * FTOS or PT countdown display. An options dialog edits labels, theme, night-time switching and
 * timer modes. When the ads flag is set, a billing client and an interstitial ad are set up so a
 * purchase can turn ads off.
 */
package com.allarel.procrastinationtimer;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    /**
     * Opened in onCreate under the package name before anything else reads it. Most state is kept
     * here rather than in fields, so it survives activity recreation and is visible to the
     * services and receivers this activity starts.
     */
    SharedPreferences sharedPreferences;
    TextView textViewS, textViewP;
    Chronometer chronometerS, chronometerP;
    LinearLayout layoutS, layoutP;
    RelativeLayout buttonMedia, buttonRefresh, buttonOptions;
    ImageView iconPause, iconPlay, iconRefresh, iconOptions;

    /**
     * Resolved from the current theme's attributes in onCreate. updateLayout paints the selected
     * side with colorMainSelected and the other side with colorMainNonSelected.
     */
    int colorMainSelected, colorMainNonSelected;
    Typeface typefaceGothic;
    DisplayMetrics displayMetrics;
    /**
     * Created by setLayoutThemes with a light or dark dialog style before the layout is inflated.
     * onClickButtonOptions gives them their content views each time the options open.
     */
    Dialog dialogOptions, dialogOptionsStudyingText, dialogOptionsProcrastinatingText,
            dialogOptionsThemes, dialogOptionsRemoveAds;

    /**
     * The pause and side-switch paths pair each service with a flag in preferences
     * ("isTimerServiceRunning", "isChangeActivityServiceRunning"). The flag is set before the
     * service starts, and the code then waits for it to read false.
     */
    Intent intentTimerService, intentChangeActivityService;
    Handler handler;
    TypedValue typedValue;

    /**
     * Each animation helper replaces the matching field with a new set before starting it.
     * isStarted() and cancel() on the Repeat sets therefore always act on the most recently
     * started animation.
     */
    AnimatorSet animatorSetShake, animatorSetFadeIn, animatorSetFadeOut, animatorSetReturnToCenter,
            animatorSetShakeRepeat, animatorSetFadeInRepeat;

    /**
     * Product ids whose prices the remove-ads dialog requests. The list is built only when ads
     * were enabled at creation; otherwise it stays null.
     */
    List<String> skuList;

    /**
     * Constructed on every creation, but an ad unit is set and loading starts only when ads are
     * enabled.
     */
    InterstitialAd interstitialAd;
    BillingClient billingClient;

    /**
     * aniDur is in milliseconds, aniRot in degrees, and aniSca is the media button's scale while
     * paused. aniTra is the sideways offset of the options and refresh buttons; onCreate
     * recomputes it from the screen size.
     */
    int aniDur = 230;
    float aniRot = 90;
    float aniSca = 1.5F;
    float aniTra = 300;

    //timers
    TextView textViewTimeLeft;
    /**
     * Views for the FTOS/PT countdown overlay. timersOnCreate looks them up, so they are null
     * until it runs.
     */
    RelativeLayout relativeLayoutTimerElements, relativeLayoutPomodoros;
    ImageView imageViewPomodoro1, imageViewPomodoro2, imageViewPomodoro3, imageViewPomodoro4;
    Typeface typefaceGothicBoldItalic;


    /**
     * Sets up theme, views, saved running state, tick listeners and, when enabled, billing and
     * ads. The order of the first steps matters: preferences are needed by the theme choice, and
     * the theme must be set before the layout is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //initialise variables
        super.onCreate(savedInstanceState);

        // Must come first, because setLayoutThemes and everything after it read preferences.
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // setTheme only affects views inflated after it, so this call must stay before
        // setContentView. It also creates the dialog fields used later.
        setLayoutThemes();

        setContentView(R.layout.activity_main);
        textViewS = findViewById(R.id.textViewS);
        textViewP = findViewById(R.id.textViewP);
        chronometerS = findViewById(R.id.chronometerS);
        chronometerP = findViewById(R.id.chronometerP);
        layoutS = findViewById(R.id.layoutS);
        layoutP = findViewById(R.id.layoutP);
        buttonMedia = findViewById(R.id.buttonMedia);
        buttonRefresh = findViewById(R.id.buttonRefresh);
        buttonOptions = findViewById(R.id.buttonOptions);
        iconPause = findViewById(R.id.iconPause);
        iconPlay = findViewById(R.id.iconPlay);
        iconRefresh = findViewById(R.id.iconRefresh);
        iconOptions = findViewById(R.id.iconOptions);
        typefaceGothic = Typeface.createFromAsset(getAssets(), "font/gothic.ttf");
        displayMetrics = getResources().getDisplayMetrics();
        intentTimerService = new Intent(MainActivity.this, TimerService.class);
        intentChangeActivityService = new Intent(MainActivity.this, ChangeActivityService.class);
        handler = new Handler();
        typedValue = new TypedValue();

        interstitialAd = new InterstitialAd(MainActivity.this);

        // The same TypedValue is reused for both lookups, so each colour is copied out before the
        // next resolve. Both colours are also stored under the intColor keys in preferences.
        getTheme().resolveAttribute(R.attr.colorMainNonSelected, typedValue, true);
        colorMainNonSelected = typedValue.data;
        sharedPreferences.edit().putInt("intColorMainNonSelected", colorMainNonSelected).apply();
        getTheme().resolveAttribute(R.attr.colorMainSelected, typedValue, true);
        colorMainSelected = typedValue.data;
        sharedPreferences.edit().putInt("intColorMainSelected", colorMainSelected).apply();

        // The offset is the shorter screen side divided by 3.6, capped at 300 px. For example, 720
        // px wide gives 200, and 1440 px wide gives 400, which is capped to 300.
        if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
            aniTra = (float)(displayMetrics.widthPixels / 3.6);
        }
        else {
            aniTra = (float)(displayMetrics.heightPixels / 3.6);
        }
        aniTra = (aniTra > 300) ? 300 : aniTra;

        // Must run after setContentView, because it finds the timer views. It must also run before
        // updateLayout, which calls timersUpdateLayout and uses the animator sets created there.
        timersOnCreate();

        textViewS.setTypeface(typefaceGothic);
        textViewP.setTypeface(typefaceGothic);
        chronometerS.setTypeface(typefaceGothic);
        chronometerP.setTypeface(typefaceGothic);

        //set palette of app/base of chronometer
        if (sharedPreferences.getBoolean("isRunning", false)) {
            if (sharedPreferences.getBoolean("isSSelected", true)) {
                chronometerS.start();
            }
            else {
                chronometerP.start();
            }
            // This is the running layout. Options and refresh are hidden, and the play icon is
            // invisible and pre-rotated by aniRot, so the pause animation's rotationBy(-aniRot)
            // brings it back to 0.
            buttonOptions.setVisibility(View.GONE);
            buttonRefresh.setVisibility(View.GONE);
            iconPlay.setAlpha(0F);
            iconPlay.setRotation(aniRot);
            iconPause.setAlpha(1F);
            iconOptions.setAlpha(0F);
            iconRefresh.setAlpha(0F);
        }
        else {
            // This is the paused layout. The media button is enlarged, options and refresh are
            // pushed out by aniTra on each side, and the pause icon is pre-rotated by -aniRot, so
            // the start animation rotates it to 0 and slides the buttons back to centre.
            buttonMedia.setScaleX(aniSca);
            buttonMedia.setScaleY(aniSca);
            buttonOptions.setTranslationX(-aniTra);
            buttonRefresh.setTranslationX(aniTra);

            // With both sides at zero there is nothing to reset, so the refresh button starts
            // hidden.
            if (sharedPreferences.getLong("longTimeElapsedS", 0) == 0 && sharedPreferences.getLong("longTimeElapsedP", 0) == 0) {
                buttonRefresh.setVisibility(View.GONE);
            }
            iconPause.setRotation(-aniRot);
        }

        updateLayout();
        // The elapsed time is recomputed from the stored base (now minus base) instead of being
        // counted. This keeps it correct after the activity was away. checkThemeChange runs on
        // every tick, so crossing a night-time boundary relaunches the activity while the timer
        // runs.
        chronometerS.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if (sharedPreferences.getBoolean("isSSelected", true)) {
                    sharedPreferences.edit().putLong("longTimeElapsedS", SystemClock.elapsedRealtime() - sharedPreferences.getLong("longBaseChronometerS", 0)).apply();
                }
                updateLayout();

                checkThemeChange();
            }
        });
        // Mirror of the S listener. It writes longTimeElapsedP only when isSSelected reads false,
        // and this read uses false as its default.
        chronometerP.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if (!sharedPreferences.getBoolean("isSSelected", false)) {
                    sharedPreferences.edit().putLong("longTimeElapsedP", SystemClock.elapsedRealtime() - sharedPreferences.getLong("longBaseChronometerP", 0)).apply();
                }
                updateLayout();

                checkThemeChange();
            }
        });

        //advertisements
        if (sharedPreferences.getBoolean("isAdsShow", true)) {
            // The response code and list passed in are not used. Any update triggers a fresh
            // purchase-history query, and the handling is the same as after setup.
            billingClient = BillingClient.newBuilder(this)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                                @Override
                                public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                                    // Any entry in the history counts as a purchase. The loop acts
                                    // on the first entry only (break): it thanks the user, turns
                                    // ads off and recreates the activity, so onCreate runs again
                                    // without the ads block.
                                    if (responseCode == BillingClient.BillingResponse.OK && purchasesList != null) {
                                        for (Purchase purchase : purchasesList) {
                                            Toast.makeText(getApplicationContext(), "Thank you for your contribution!", Toast.LENGTH_LONG).show();
                                            sharedPreferences.edit().putBoolean("isAdsShow", false).apply();
                                            Log.i("Sam's log: ", String.valueOf(purchase.getSku()));
                                            recreate();
                                            break;
                                        }
                                    }
                                }
                            });
                        }
                    })
                    .build();
            // startConnection is asynchronous. The history check below runs only once setup
            // reports OK, so an earlier purchase is found on each launch while ads are still on.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int responseCode) {
                    if (responseCode ==  BillingClient.BillingResponse.OK) {
                        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                            @Override
                            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                                if (responseCode == BillingClient.BillingResponse.OK && purchasesList != null) {
                                    for (Purchase purchase : purchasesList) {
                                        Toast.makeText(getApplicationContext(), "Thank you for your contribution!", Toast.LENGTH_LONG).show();
                                        sharedPreferences.edit().putBoolean("isAdsShow", false).apply();
                                        Log.i("Sam's log: ", String.valueOf(purchase.getSku()));
                                        recreate();
                                        break;
                                    }
                                }
                            }
                        });
                    }
                }

                // A dropped connection is not re-established here.
                @Override
                public void onBillingServiceDisconnected() {
                }
            });
            // Prices from the query are matched by id, not by position, so the order of this list
            // does not matter.
            skuList = new ArrayList<>();
            skuList.add("remove_ads_chocolate");
            skuList.add("remove_ads_coffee");
            skuList.add("remove_ads_sandwich");
            skuList.add("remove_ads_pizza");

            // The listener loads the next ad as soon as one is closed, so the refresh handler
            // usually finds one ready.
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }
    }

    /**
     * Central redraw, called on every tick, after side switches, on resume and after timer mode
     * changes. It reads everything from preferences, so it can run at any time without extra
     * state.
     */
    public void updateLayout() {
        textViewS.setText(sharedPreferences.getString("stringSText", "Studying"));
        textViewP.setText(sharedPreferences.getString("stringPText", "Procrastinating"));

        //set palette
        if (sharedPreferences.getBoolean("isSSelected", true)) {
            layoutS.setBackgroundColor(colorMainSelected);
            layoutP.setBackgroundColor(colorMainNonSelected);
            layoutS.setClickable(false);
            layoutP.setClickable(true);
        }
        else {
            layoutS.setBackgroundColor(colorMainNonSelected);
            layoutP.setBackgroundColor(colorMainSelected);
            layoutS.setClickable(true);
            layoutP.setClickable(false);
        }

        // Both texts come from stored elapsed milliseconds via formatTime, so the paused side
        // still shows its total.
        chronometerS.setText(formatTime(sharedPreferences.getLong("longTimeElapsedS", 0)));
        chronometerP.setText(formatTime(sharedPreferences.getLong("longTimeElapsedP", 0)));

        timersUpdateLayout();
    }

    //event listeners
    public void onClickLayoutS(View v) {

        //check if layout should handle click
        if (timersLayoutSClickedShouldBlock()) {
            // The side switch is refused, for example on a first tap while a timer is unfinished.
            // The side stays clickable so a second tap can go through.
            return;
        }
        // Disabled at once so repeated taps cannot start the service twice. updateLayout restores
        // clickability after the switch.
        layoutS.setClickable(false);

        //switch to S selected
        chronometerP.stop();
        // The flag is set before the service starts. The runnable below polls every millisecond on
        // the main thread until the flag reads false. Only then does it read the base and
        // selection, so it sees whatever the switch stored. isSSelected is not written in this
        // activity.
        sharedPreferences.edit().putBoolean("isChangeActivityServiceRunning", true).apply();
        startService(intentChangeActivityService);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!sharedPreferences.getBoolean("isChangeActivityServiceRunning", false)) {
                    // When running, the newly selected chronometer continues from the base stored
                    // under longBaseChronometerS, not from its own previous base.
                    if (sharedPreferences.getBoolean("isRunning", false)) {
                        chronometerS.setBase(sharedPreferences.getLong("longBaseChronometerS", 0));
                        chronometerS.start();
                    }
                    updateLayout();
                }
                else {
                    handler.postDelayed(this, 1);
                }
            }
        });
    }
    /**
     * Mirror of onClickLayoutS for the P side. It stops S, waits for the same service flag, then
     * restarts P from longBaseChronometerP if running.
     */
    public void onClickLayoutP(View v) {

        //check if layout should handle click
        if (timersLayoutPClickedShouldBlock()) {
            return;
        }
        layoutP.setClickable(false);

        //switch to P selected
        chronometerS.stop();
        sharedPreferences.edit().putBoolean("isChangeActivityServiceRunning", true).apply();
        startService(intentChangeActivityService);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!sharedPreferences.getBoolean("isChangeActivityServiceRunning", false)) {
                    if (sharedPreferences.getBoolean("isRunning", false)) {
                        chronometerP.setBase(sharedPreferences.getLong("longBaseChronometerP", 0));
                        chronometerP.start();
                    }
                    updateLayout();
                }
                else {
                    handler.postDelayed(this, 1);
                }
            }
        });
    }
    /**
     * Toggles between running and paused according to isRunning, and animates the controls between
     * the two layouts set up in onCreate.
     */
    public void onClickButtonMedia(View v) {

        // All three controls are disabled until the animation's end action, so a tap in the middle
        // of an animation cannot start a second toggle.
        buttonMedia.setClickable(false);
        buttonRefresh.setClickable(false);
        buttonOptions.setClickable(false);

        //to pause
        if (sharedPreferences.getBoolean("isRunning", false)) {

            // isRunning is written before the service is stopped. The poll below then waits for
            // isTimerServiceRunning to read false before stopping the chronometers and folding the
            // timer time. The layout and animations below do not wait for this.
            sharedPreferences.edit().putBoolean("isRunning", false).apply();

            stopService(intentTimerService);

            final Runnable timerServiceWait = new Runnable() {
                @Override
                public void run() {
                    if (!sharedPreferences.getBoolean("isTimerServiceRunning", false)) {
                        chronometerS.stop();
                        chronometerP.stop();
                        timersOnPause();
                    }
                    else {
                        handler.postDelayed(this, 1);
                    }
                }
            };
            handler.post(timerServiceWait);

            updateLayout();

            // The buttons become visible before they slide out from their hidden centre position.
            buttonOptions.setVisibility(View.VISIBLE);
            buttonRefresh.setVisibility(View.VISIBLE);

            // The pause animation grows the media button to aniSca and slides options left and
            // refresh right by aniTra. The play icon turns from aniRot to 0 and appears, while
            // pause turns to -aniRot and fades. Only the end action makes the buttons usable
            // again.
            buttonMedia.animate().scaleX(aniSca).scaleY(aniSca).setDuration(aniDur).withEndAction(new Runnable() {
                @Override
                public void run() {
                    buttonMedia.setClickable(true);
                    buttonOptions.setClickable(true);
                    buttonRefresh.setClickable(true);
                }
            });
            buttonOptions.animate().translationXBy(-aniTra).setDuration(aniDur);
            buttonRefresh.animate().translationXBy(aniTra).setDuration(aniDur);
            iconPlay.animate().alpha(1).rotationBy(-aniRot).setDuration(aniDur);
            iconPause.animate().alpha(0).rotationBy(-aniRot).setDuration(aniDur);
            iconOptions.animate().alpha(1).setDuration(aniDur);
            iconRefresh.animate().alpha(1).setDuration(aniDur);

        }
        //to start
        else {

            // timersOnStart must run before the base is computed. It sets the pomodoro index and
            // schedules the alarm using the state that existed before this start.
            sharedPreferences.edit().putBoolean("isRunning", true).apply();

            timersOnStart();

            // base = now - elapsed makes the chronometer continue from the stored total. With
            // 90,000 ms elapsed at now = 1,000,000, the base is 910,000, and the next tick at
            // 1,001,000 writes 91,000.
            if (sharedPreferences.getBoolean("isSSelected", true)) {
                sharedPreferences.edit().putLong("longBaseChronometerS", SystemClock.elapsedRealtime() - sharedPreferences.getLong("longTimeElapsedS", 0)).apply();
                chronometerS.setBase(sharedPreferences.getLong("longBaseChronometerS", 0));
                chronometerS.start();
            }
            else {
                sharedPreferences.edit().putLong("longBaseChronometerP", SystemClock.elapsedRealtime() - sharedPreferences.getLong("longTimeElapsedP", 0)).apply();
                chronometerP.setBase(sharedPreferences.getLong("longBaseChronometerP", 0));
                chronometerP.start();
            }

            // The flag is raised before startService, so a pause arriving straight after still
            // finds it true and waits for it to clear.
            sharedPreferences.edit().putBoolean("isTimerServiceRunning", true).apply();
            startService(intentTimerService);

            // The reverse of the pause animation. Options and refresh end at centre and are hidden
            // at the end, so only the media button is re-enabled here. The pause path enables the
            // other two again.
            buttonMedia.animate().scaleX(1).scaleY(1).setDuration(aniDur).withEndAction(new Runnable() {
                @Override
                public void run() {
                    buttonMedia.setClickable(true);
                    buttonRefresh.setVisibility(View.GONE);
                    buttonOptions.setVisibility(View.GONE);
                }
            });
            buttonOptions.animate().translationXBy(aniTra).setDuration(aniDur);
            buttonRefresh.animate().translationXBy(-aniTra).setDuration(aniDur);
            iconPlay.animate().alpha(0).rotationBy(aniRot).setDuration(aniDur);
            iconPause.animate().alpha(1).rotationBy(aniRot).setDuration(aniDur);
            iconOptions.animate().alpha(0).setDuration(aniDur);
            iconRefresh.animate().alpha(0).setDuration(aniDur);

        }
    }
    /**
     * Opens the options dialog. Content views are set again for all five dialogs on each open,
     * which discards the previous views and listeners. Every listener below is therefore attached
     * to fresh views and captures them as finals.
     */
    public void onClickButtonOptions(View v) {

        //setup
        dialogOptions.setContentView(R.layout.dialogue_options);
        dialogOptionsStudyingText.setContentView(R.layout.dialogue_options_studying_text);
        dialogOptionsProcrastinatingText.setContentView(R.layout.dialog_options_procrastinating_text);
        dialogOptionsThemes.setContentView(R.layout.dialogue_options_themes);
        dialogOptionsRemoveAds.setContentView(R.layout.dialog_options_remove_ads);

        ImageView imageViewCross = dialogOptions.findViewById(R.id.imageViewCross);
        final TextView textViewOptionsEditSText = dialogOptions.findViewById(R.id.textViewOptionsEditSText);
        final TextView textViewOptionsEditPText = dialogOptions.findViewById(R.id.textViewOptionsEditPText);
        final TextView textViewThemeText = dialogOptions.findViewById(R.id.textViewOptionsThemeEdit);
        TextView textViewOptionDescMinNot = dialogOptions.findViewById(R.id.textViewOptionDescMinNot);
        final TextView textViewOptionDescFTOS = dialogOptions.findViewById(R.id.textViewOptionDescFTOS);
        final TextView textViewOptionDescPT = dialogOptions.findViewById(R.id.textViewOptionDescPT);
        final Switch switchOptionMinNot = dialogOptions.findViewById(R.id.switchOptionMinNot);
        final Switch switchOptionFTOS = dialogOptions.findViewById(R.id.switchOptionFTOS);
        final Switch switchPT = dialogOptions.findViewById(R.id.switchOptionPT);
        TableRow tableRowStudyingText = dialogOptions.findViewById(R.id.tableRowStudyingText);
        TableRow tableRowProcrastinatingText = dialogOptions.findViewById(R.id.tableRowProcrastinatingText);
        TableRow tableRowTheme = dialogOptions.findViewById(R.id.tableRowTheme);
        final TableRow tableRowFTOSLearnMore = dialogOptions.findViewById(R.id.tableRowFTOSLearnMore);
        final TableRow tableRowPTLearnMore = dialogOptions.findViewById(R.id.tableRowPTLearnMore);
        TableRow tableRowMinNot = dialogOptions.findViewById(R.id.tableRowMinNot);
        final TableRow tableRowRemoveAds = dialogOptions.findViewById(R.id.tableRowRemoveAds);
        TableRow tableRowFTOS = dialogOptions.findViewById(R.id.tableRowFTOS);
        TableRow tableRowPT = dialogOptions.findViewById(R.id.tableRowPT);
        final RelativeLayout relativeLayoutFTOSLearnMore = dialogOptions.findViewById(R.id.relativeLayoutFTOSLearnMore);
        final RelativeLayout relativeLayoutPTLearnMore = dialogOptions.findViewById(R.id.relativeLayoutPTLearnMore);

        // Colours are taken from the dialog's own context theme, so they follow the light or dark
        // dialog style chosen in setLayoutThemes. The hint colour marks values still at their
        // default.
        TypedValue typedValueDialogOptions = new TypedValue();
        dialogOptions.getContext().getTheme().resolveAttribute(R.attr.colorTextOptionsMain, typedValueDialogOptions, true);
        final int colorOptionsMain = typedValueDialogOptions.data;
        dialogOptions.getContext().getTheme().resolveAttribute(R.attr.colorTextOptionsHint, typedValueDialogOptions, true);
        final int colorOptionsHint = typedValueDialogOptions.data;

        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        //set transparent backgrounds
        dialogOptions.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // All five dialog windows get transparent backgrounds, so only the inflated layouts draw.
        dialogOptionsStudyingText.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogOptionsProcrastinatingText.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogOptionsThemes.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogOptionsRemoveAds.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //set up layouts
        textViewOptionsEditSText.setText(sharedPreferences.getString("stringSText", "Studying"));
        textViewOptionsEditPText.setText(sharedPreferences.getString("stringPText", "Procrastinating"));

        // A label equal to its default is shown in the hint colour. The Done handlers remove the
        // key when the typed text equals the default, so this matches what gets stored.
        if (sharedPreferences.getString("stringSText", "Studying").equals("Studying")) {
            textViewOptionsEditSText.setTextColor(colorOptionsHint);
        }
        else {
            textViewOptionsEditSText.setTextColor(colorOptionsMain);
        }
        if (sharedPreferences.getString("stringPText", "Procrastinating").equals("Procrastinating")) {
            textViewOptionsEditPText.setTextColor(colorOptionsHint);
        }
        else {
            textViewOptionsEditPText.setTextColor(colorOptionsMain);
        }

        // Night switching is reported with "Automatic" only for dark and black. For light the
        // night flag is ignored.
        switch (sharedPreferences.getString("stringTheme", "light")) {
            case "light":
                textViewThemeText.setText("Light");
                break;
            case "dark":
                if (sharedPreferences.getBoolean("isNightTheme", false)) {
                    textViewThemeText.setText("Dark Automatic");
                }
                else {
                    textViewThemeText.setText("Dark");
                }
                break;
            case "black":
                if (sharedPreferences.getBoolean("isNightTheme", false)) {
                    textViewThemeText.setText("Black Automatic");
                }
                else {
                    textViewThemeText.setText("Black");
                }
                break;
        }

        // Switch states are restored before any listener is attached below. Because of this order,
        // setChecked here does not write preferences or call timersFTOSSwitch/timersPTSwitch,
        // which would reset timer progress.
        switchOptionMinNot.setChecked(sharedPreferences.getBoolean("isMinNot", false));
        if (sharedPreferences.getBoolean("isFTOS", false)) {
            switchOptionFTOS.setChecked(true);
        }
        else {
            tableRowFTOSLearnMore.setVisibility(View.GONE);
        }
        if (sharedPreferences.getBoolean("isPT", false)) {
            switchPT.setChecked(true);
        }
        else {
            tableRowPTLearnMore.setVisibility(View.GONE);
        }
        // From Android O the minimising notification option gets this description; older versions
        // keep the layout's text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            textViewOptionDescMinNot.setText("Lower notification priority");
        }
        // Built from the current labels in lower case. With labels "Reading" and "Break" this
        // reads "52 minutes of reading and 17 minutes of break...". The Done handlers rebuild it
        // after a rename.
        textViewOptionDescFTOS.setText(("52 minutes of " + sharedPreferences.getString("stringSText", "Studying").toLowerCase() + " and 17 minutes of " + sharedPreferences.getString("stringPText", "Procrastinating").toLowerCase() + ". A method to improve your cognitive ability"));
        textViewOptionDescPT.setText(("A time management method of four Pomodoros(25 minutes of " + sharedPreferences.getString("stringSText", "Studying").toLowerCase() + " and 5 minutes of " + sharedPreferences.getString("stringPText", "Procrastinating").toLowerCase() + ") then a 30 minute break"));
        // The remove-ads row is hidden once ads are off. In that state billingClient and skuList
        // were never created at onCreate.
        if (!sharedPreferences.getBoolean("isAdsShow", true)) {
            tableRowRemoveAds.setVisibility(View.GONE);
        }

        //set main listeners
        imageViewCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkThemeChange runs after dismissing, so a theme chosen in the themes dialog
                // takes effect by relaunching the activity.
                dialogOptions.dismiss();
                checkThemeChange();
            }
        });
        tableRowStudyingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The lookups and listeners are made on each tap. They bind to the content view
                // set when the options were last opened, and each tap replaces the previous
                // listeners.
                final EditText editTextStudying = dialogOptionsStudyingText.findViewById(R.id.editTextStudyingText);
                final TextView textViewStudyingDone = dialogOptionsStudyingText.findViewById(R.id.textViewStudyingTextDone);

                // The default is "" here, not "Studying", so the editor is empty when no custom
                // label is stored, and the default shows only as the layout's hint.
                editTextStudying.setText(sharedPreferences.getString("stringSText", ""));

                editTextStudying.requestFocus();
                editTextStudying.selectAll();
                // The soft keyboard is forced open for the pre-selected text. Done hides it again.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                // Outside touches do not dismiss the dialog, so the label is committed through
                // Done, which also hides the keyboard.
                dialogOptionsStudyingText.setCanceledOnTouchOutside(false);
                dialogOptionsStudyingText.show();

                // Enter on key-down acts as Done. Returning true consumes the event, so no newline
                // is inserted and the key-up does not trigger it again.
                editTextStudying.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN
                                && keyCode == KeyEvent.KEYCODE_ENTER) {
                            textViewStudyingDone.callOnClick();
                            return true;
                        }
                        return false;
                    }
                });

                //set listeners
                textViewStudyingDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The typed text is saved first and then checked. Empty text or exactly
                        // "Studying" removes the key, so every reader falls back to the default.
                        // For example, clearing the field stores "", which is removed, and the row
                        // shows "Studying" in hint colour.
                        sharedPreferences.edit().putString("stringSText", editTextStudying.getText().toString()).apply();

                        if (!sharedPreferences.getString("stringSText", "Studying").equals("") && !sharedPreferences.getString("stringSText", "Studying").equals("Studying")) {
                            textViewOptionsEditSText.setTextColor(colorOptionsMain);
                        }
                        else {
                            sharedPreferences.edit().remove("stringSText").apply();
                            textViewOptionsEditSText.setTextColor(colorOptionsHint);
                        }

                        // The options row, the main S label and both mode descriptions are
                        // refreshed here, because updateLayout is not called on this path.
                        textViewOptionsEditSText.setText(sharedPreferences.getString("stringSText", "Studying"));
                        textViewS.setText(sharedPreferences.getString("stringSText", "Studying"));
                        textViewOptionDescFTOS.setText(("52 minutes of " + sharedPreferences.getString("stringSText", "Studying").toLowerCase() + " and 17 minutes of " + sharedPreferences.getString("stringPText", "Procrastinating").toLowerCase() + ". A method of improving your cognitive ability."));
                        textViewOptionDescPT.setText(("A time management method of four Pomodoros(25 minutes of " + sharedPreferences.getString("stringSText", "Studying").toLowerCase() + " and 5 minutes of " + sharedPreferences.getString("stringPText", "Procrastinating").toLowerCase() + ") then a 30 minute break."));
                        inputMethodManager.hideSoftInputFromWindow(editTextStudying.getWindowToken(),0);
                        dialogOptionsStudyingText.dismiss();
                    }
                });
            }
        });
        // Editor for the P label. It works like the S editor with key stringPText and default
        // "Procrastinating".
        tableRowProcrastinatingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final EditText editTextProcrastinating = dialogOptionsProcrastinatingText.findViewById(R.id.editTextProcrastinatingText);
                final TextView textViewProcrastinatingDone = dialogOptionsProcrastinatingText.findViewById(R.id.textViewProcrastinatingTextDone);

                editTextProcrastinating.setText(sharedPreferences.getString("stringPText", ""));

                editTextProcrastinating.requestFocus();
                editTextProcrastinating.selectAll();
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                dialogOptionsProcrastinatingText.setCanceledOnTouchOutside(false);
                dialogOptionsProcrastinatingText.show();

                editTextProcrastinating.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN
                                && keyCode == KeyEvent.KEYCODE_ENTER) {
                            textViewProcrastinatingDone.callOnClick();
                            return true;
                        }
                        return false;
                    }
                });

                //set listeners
                textViewProcrastinatingDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty text or exactly "Procrastinating" removes the key, so readers fall
                        // back to the default and the row shows it in hint colour.
                        sharedPreferences.edit().putString("stringPText", editTextProcrastinating.getText().toString()).apply();

                        if (!sharedPreferences.getString("stringPText", "Procrastinating").equals("") && !sharedPreferences.getString("stringPText", "Procrastinating").equals("Procrastinating")) {
                            textViewOptionsEditPText.setTextColor(colorOptionsMain);
                        }
                        else {
                            sharedPreferences.edit().remove("stringPText").apply();
                            textViewOptionsEditPText.setTextColor(colorOptionsHint);
                        }

                        textViewOptionsEditPText.setText(sharedPreferences.getString("stringPText", "Procrastinating"));
                        textViewP.setText(sharedPreferences.getString("stringPText", "Procrastinating"));
                        textViewOptionDescFTOS.setText(("52 minutes of " + sharedPreferences.getString("stringSText", "Studying").toLowerCase() + " and 17 minutes of " + sharedPreferences.getString("stringPText", "Procrastinating").toLowerCase() + ". A method of improving your cognitive ability."));
                        textViewOptionDescPT.setText(("A time management method of four Pomodoros(25 minutes of " + sharedPreferences.getString("stringSText", "Studying").toLowerCase() + " and 5 minutes of " + sharedPreferences.getString("stringPText", "Procrastinating").toLowerCase() + ") then a 30 minute break."));
                        inputMethodManager.hideSoftInputFromWindow(editTextProcrastinating.getWindowToken(),0);
                        dialogOptionsProcrastinatingText.dismiss();
                    }
                });
            }
        });
        // Opens the theme picker. Each choice is saved at once, but nothing is applied until Done
        // or the options cross calls checkThemeChange.
        tableRowTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final RadioButton radioButtonLight = dialogOptionsThemes.findViewById(R.id.radioButtonThemeLight);
                final RadioButton radioButtonDark = dialogOptionsThemes.findViewById(R.id.radioButtonThemeDark);
                final RadioButton radioButtonBlack = dialogOptionsThemes.findViewById(R.id.radioButtonThemeBlack);
                final Switch switchThemesNight = dialogOptionsThemes.findViewById(R.id.switchOptionThemeNight);
                final TableRow tableRowThemesNight = dialogOptionsThemes.findViewById(R.id.tableRowThemesNight);
                final TableRow tableRowNightModeTimes = dialogOptionsThemes.findViewById(R.id.tableRowNightModeTimes);
                final RelativeLayout relativeLayoutNightTimeStart = dialogOptionsThemes.findViewById(R.id.relativeLayoutNightTimeStart);
                final RelativeLayout relativeLayoutNightTimeEnd = dialogOptionsThemes.findViewById(R.id.relativeLayoutNightTimeEnd);
                final TextView textViewThemesDone = dialogOptionsThemes.findViewById(R.id.textViewThemesTextDone);
                final TextView textViewNightTimeDesc = dialogOptionsThemes.findViewById(R.id.textViewThemesNightModeDesc);
                final TextView textViewNightTimeStart = dialogOptionsThemes.findViewById(R.id.textViewThemeStartTime);
                final TextView textViewNightTimeEnd = dialogOptionsThemes.findViewById(R.id.textViewThemeEndTime);

                //set up layouts
                if (sharedPreferences.getInt("intNightStartHour", 18) == 18 && sharedPreferences.getInt("intNightStartMin", 0) == 0) {
                    textViewNightTimeStart.setTextColor(colorOptionsHint);
                }
                else {
                    textViewNightTimeStart.setText(format24HourTime(sharedPreferences.getInt("intNightStartHour", 18), sharedPreferences.getInt("intNightStartMin", 0)));
                    textViewNightTimeStart.setTextColor(colorOptionsMain);
                }
                if (sharedPreferences.getInt("intNightEndHour", 6) == 6 && sharedPreferences.getInt("intNightEndMin", 0) == 0) {
                    textViewNightTimeEnd.setTextColor(colorOptionsHint);
                }
                else {
                    textViewNightTimeEnd.setText(format24HourTime(sharedPreferences.getInt("intNightEndHour", 6), sharedPreferences.getInt("intNightEndMin", 0)));
                    textViewNightTimeEnd.setTextColor(colorOptionsMain);
                }

                // The start/end times row is shown only when night switching is on.
                if (sharedPreferences.getBoolean("isNightTheme", false)) {
                    switchThemesNight.setChecked(true);
                }
                else {
                    tableRowNightModeTimes.setVisibility(View.GONE);
                }
                // Automatic night switching is offered only for dark and black, so the light
                // option hides the night row.
                switch (sharedPreferences.getString("stringTheme", "light")) {
                    case "light":
                        radioButtonLight.setChecked(true);
                        tableRowThemesNight.setVisibility(View.GONE);
                        break;
                    case "dark":
                        radioButtonDark.setChecked(true);
                        textViewNightTimeDesc.setText("Automatically switches the theme to dark during the night");
                        break;
                    case "black":
                        radioButtonBlack.setChecked(true);
                        textViewNightTimeDesc.setText("Automatically switches the theme to black during the night");
                        break;
                }

                //set main listeners
                radioButtonLight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing light also unchecks the night switch. That fires its listener,
                        // which stores isNightTheme false and hides the times row.
                        sharedPreferences.edit().putString("stringTheme", "light").apply();
                        switchThemesNight.setChecked(false);
                        tableRowThemesNight.setVisibility(View.GONE);
                    }
                });
                radioButtonDark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sharedPreferences.edit().putString("stringTheme", "dark").apply();
                        textViewNightTimeDesc.setText("Automatically switches the theme to dark during the night");
                        tableRowThemesNight.setVisibility(View.VISIBLE);
                    }
                });
                radioButtonBlack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sharedPreferences.edit().putString("stringTheme", "black").apply();
                        textViewNightTimeDesc.setText("Automatically switches the theme to black during the night");
                        tableRowThemesNight.setVisibility(View.VISIBLE);
                    }
                });
                // Tapping the row toggles the switch, and the switch's own listener stores the
                // value.
                tableRowThemesNight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchThemesNight.toggle();
                    }
                });
                switchThemesNight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Stored under isNightTheme. setLayoutThemes, checkThemeChange and
                        // timersOnCreate read this key to choose the theme in effect.
                        sharedPreferences.edit().putBoolean("isNightTheme", isChecked).apply();
                        if (isChecked) {
                            tableRowNightModeTimes.setVisibility(View.VISIBLE);
                        }
                        else {
                            tableRowNightModeTimes.setVisibility(View.GONE);
                        }
                    }
                });
                relativeLayoutNightTimeStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker style follows stringCurrentTheme, the theme actually applied,
                        // not the pending stringTheme choice. The final true selects 24-hour mode,
                        // and the initial time comes from stored values or 18:00.
                        TimePickerDialog dialogTimePicker = new TimePickerDialog(MainActivity.this, (sharedPreferences.getString("stringCurrentTheme", "light").equals("light")) ? R.style.TimePickerThemeLight : R.style.TimePickerThemeDark, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Picking exactly the default 18:00 removes both keys instead of
                                // storing them, so the row returns to hint colour.
                                // isNightModeActive reads the same defaults, so the result is the
                                // same.
                                if (hourOfDay == 18 && minute == 0) {
                                    sharedPreferences.edit().remove("intNightStartHour").apply();
                                    sharedPreferences.edit().remove("intNightStartMin").apply();
                                    textViewNightTimeStart.setText(format24HourTime(18, 0));
                                    textViewNightTimeStart.setTextColor(colorOptionsHint);
                                }
                                else {
                                    sharedPreferences.edit().putInt("intNightStartHour", hourOfDay).apply();
                                    sharedPreferences.edit().putInt("intNightStartMin", minute).apply();
                                    textViewNightTimeStart.setText(format24HourTime(hourOfDay, minute));
                                    textViewNightTimeStart.setTextColor(colorOptionsMain);
                                }
                            }
                        }, sharedPreferences.getInt("intNightStartHour", 18), sharedPreferences.getInt("intNightStartMin", 0), true);
                        dialogTimePicker.setCanceledOnTouchOutside(false);
                        dialogTimePicker.show();
                    }
                });
                relativeLayoutNightTimeEnd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimePickerDialog dialogTimePicker = new TimePickerDialog(MainActivity.this, (sharedPreferences.getString("stringCurrentTheme", "light").equals("light")) ? R.style.TimePickerThemeLight : R.style.TimePickerThemeDark, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Same rule for the end time: exactly 06:00 removes the keys and
                                // shows the default in hint colour.
                                if (hourOfDay == 6 && minute == 0) {
                                    sharedPreferences.edit().remove("intNightEndHour").apply();
                                    sharedPreferences.edit().remove("intNightEndMin").apply();
                                    textViewNightTimeEnd.setText(format24HourTime(6, 0));
                                    textViewNightTimeEnd.setTextColor(colorOptionsHint);
                                }
                                else {
                                    sharedPreferences.edit().putInt("intNightEndHour", hourOfDay).apply();
                                    sharedPreferences.edit().putInt("intNightEndMin", minute).apply();
                                    textViewNightTimeEnd.setText(format24HourTime(hourOfDay, minute));
                                    textViewNightTimeEnd.setTextColor(colorOptionsMain);
                                }
                            }
                        }, sharedPreferences.getInt("intNightEndHour", 6), sharedPreferences.getInt("intNightEndMin", 0), true);
                        dialogTimePicker.setCanceledOnTouchOutside(false);
                        dialogTimePicker.show();
                    }
                });
                // Outside touches do not close the themes dialog, so it is closed through Done,
                // which refreshes the row label and checks the theme.
                dialogOptionsThemes.setCanceledOnTouchOutside(false);
                dialogOptionsThemes.show();

                textViewThemesDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The options row label is rebuilt with the same rule used when the
                        // options opened.
                        switch (sharedPreferences.getString("stringTheme", "light")) {
                            case "light":
                                textViewThemeText.setText("Light");
                                break;
                            case "dark":
                                if (sharedPreferences.getBoolean("isNightTheme", false)) {
                                    textViewThemeText.setText("Dark Automatic");
                                }
                                else {
                                    textViewThemeText.setText("Dark");
                                }
                                break;
                            case "black":
                                if (sharedPreferences.getBoolean("isNightTheme", false)) {
                                    textViewThemeText.setText("Black Automatic");
                                }
                                else {
                                    textViewThemeText.setText("Black");
                                }
                                break;
                        }
                        // If the theme in effect changed, checkThemeChange has already finished
                        // and relaunched the activity, so both dialogs are dismissed. Otherwise
                        // only the themes dialog closes and the options stay open.
                        if (checkThemeChange()) {
                            dialogOptionsThemes.dismiss();
                            dialogOptions.dismiss();
                        }
                        else {
                            dialogOptionsThemes.dismiss();
                        }
                    }
                });
            }
        });
        // Tapping the row toggles the switch, and the listener attached below stores the value.
        tableRowMinNot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchOptionMinNot.toggle();
            }
        });
        // Opens the remove-ads dialog. Prices are requested asynchronously, and each price text is
        // filled only when its product id comes back. If the query fails, the layout's own text
        // stays.
        tableRowRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ImageView imageViewCross = dialogOptionsRemoveAds.findViewById(R.id.imageViewCross);
                TableRow tableRowChocolate = dialogOptionsRemoveAds.findViewById(R.id.tableRowChocolate);
                TableRow tableRowCoffee = dialogOptionsRemoveAds.findViewById(R.id.tableRowCoffee);
                TableRow tableRowSandwich = dialogOptionsRemoveAds.findViewById(R.id.tableRowSandwich);
                TableRow tableRowPizza = dialogOptionsRemoveAds.findViewById(R.id.tableRowPizza);
                final TextView textViewChocolatePrice = dialogOptionsRemoveAds.findViewById(R.id.textViewChocolatePrice);
                final TextView textViewCoffeePrice = dialogOptionsRemoveAds.findViewById(R.id.textViewCoffeePrice);
                final TextView textViewSandwichPrice = dialogOptionsRemoveAds.findViewById(R.id.textViewSandwichPrice);
                final TextView textViewPizzaPrice = dialogOptionsRemoveAds.findViewById(R.id.textViewPizzaPrice);

                SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        String sku = skuDetails.getSku();
                                        String price = skuDetails.getPrice();
                                        Log.i("Sam's log: ", String.valueOf(sku));
                                        // Products are matched by id, and any id not listed here
                                        // is ignored.
                                        switch (sku) {
                                            case "remove_ads_chocolate":
                                                Log.i("Sam's log: ", String.valueOf(price));
                                                textViewChocolatePrice.setText(price);
                                                break;
                                            case "remove_ads_coffee":
                                                Log.i("Sam's log: ", String.valueOf(price));
                                                textViewCoffeePrice.setText(price);
                                                break;
                                            case "remove_ads_sandwich":
                                                Log.i("Sam's log: ", String.valueOf(price));
                                                textViewSandwichPrice.setText(price);
                                                break;
                                            case "remove_ads_pizza":
                                                Log.i("Sam's log: ", String.valueOf(price));
                                                textViewPizzaPrice.setText(price);
                                                break;
                                        }
                                    }
                                }
                            }
                        });

                imageViewCross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogOptionsRemoveAds.dismiss();
                    }
                });
                // Each row starts the purchase flow for its product. The result reaches the
                // PurchasesUpdatedListener from onCreate, which re-checks purchase history and
                // turns ads off.
                tableRowChocolate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder()
                                .setSku("remove_ads_chocolate")
                                .setType(BillingClient.SkuType.INAPP);
                        billingClient.launchBillingFlow(MainActivity.this, billingFlowParamsBuilder.build());
                    }
                });
                tableRowCoffee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder()
                                .setSku("remove_ads_coffee")
                                .setType(BillingClient.SkuType.INAPP);
                        billingClient.launchBillingFlow(MainActivity.this, billingFlowParamsBuilder.build());
                    }
                });
                tableRowSandwich.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder()
                                .setSku("remove_ads_sandwich")
                                .setType(BillingClient.SkuType.INAPP);
                        billingClient.launchBillingFlow(MainActivity.this, billingFlowParamsBuilder.build());
                    }
                });
                tableRowPizza.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder()
                                .setSku("remove_ads_pizza")
                                .setType(BillingClient.SkuType.INAPP);
                        billingClient.launchBillingFlow(MainActivity.this, billingFlowParamsBuilder.build());
                    }
                });
                dialogOptionsRemoveAds.show();
            }
        });
        // Tapping the row toggles the FTOS switch. Its listener stores the mode and updates the
        // timer overlay.
        tableRowFTOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchOptionFTOS.toggle();
            }
        });
        relativeLayoutFTOSLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the address to whatever app handles web links.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.themuse.com/advice/the-rule-of-52-and-17-its-random-but-it-ups-your-productivity"));
                startActivity(intent);
            }
        });
        // Tapping the row toggles the PT switch, and the listener below does the rest.
        tableRowPT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPT.toggle();
            }
        });
        relativeLayoutPTLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the address to whatever app handles web links.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://en.wikipedia.org/wiki/Pomodoro_Technique"));
                startActivity(intent);
            }
        });

        //set dialog subject listeners
        switchOptionMinNot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the switch state under isMinNot.
                sharedPreferences.edit().putBoolean("isMinNot", isChecked).apply();
            }
        });
        switchOptionFTOS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isFTOS is written before timersFTOSSwitch, so getCurrentTimerTime already sees
                // the new mode. The two modes exclude each other. If PT was on, setChecked(false)
                // fires the PT listener first, which stores isPT false and hides the overlay;
                // timersFTOSSwitch(true) then shows it again. The order of these calls decides the
                // final visibility.
                sharedPreferences.edit().putBoolean("isFTOS", isChecked).apply();
                if (isChecked) {
                    tableRowFTOSLearnMore.setVisibility(View.VISIBLE);
                    switchPT.setChecked(false);
                    timersFTOSSwitch(isChecked);
                }
                else {
                    tableRowFTOSLearnMore.setVisibility(View.GONE);
                    timersFTOSSwitch(isChecked);
                }
            }
        });
        switchPT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirror of the FTOS listener. If FTOS was on, its listener hides the overlay
                // first, then timersPTSwitch(true) shows the overlay and the pomodoro icons. No
                // loop occurs, because setChecked to an unchanged state does not fire.
                sharedPreferences.edit().putBoolean("isPT", isChecked).apply();
                if (isChecked) {
                    tableRowPTLearnMore.setVisibility(View.VISIBLE);
                    switchOptionFTOS.setChecked(false);
                    timersPTSwitch(isChecked);
                }
                else {
                    tableRowPTLearnMore.setVisibility(View.GONE);
                    timersPTSwitch(isChecked);
                }
            }
        });

        //show
        dialogOptions.show();
    }
    /**
     * The refresh button is only reachable while paused, so both chronometers are stopped. The
     * next start recomputes bases from these zeros.
     */
    public void onClickButtonRefresh(View v) {

        //reset times
        sharedPreferences.edit().putLong("longTimeElapsedS", 0).apply();
        sharedPreferences.edit().putLong("longTimeElapsedP", 0).apply();
        // Resets timer progress too, so the countdown starts fresh with the zeroed times.
        timersReset();
        updateLayout();

        //animate interface
        buttonRefresh.animate().scaleX(0F).scaleY(0F).setDuration(aniDur).withEndAction(new Runnable() {
            @Override
            public void run() {
                buttonRefresh.setVisibility(View.GONE);
                buttonRefresh.setScaleX(1);
                buttonRefresh.setScaleY(1);
                iconRefresh.setAlpha(1);
                iconRefresh.setRotation(aniRot * -4);

                // An interstitial is shown one second after the toast when one is loaded.
                // Otherwise a load starts, so an ad is ready for the next refresh.
                if (sharedPreferences.getBoolean("isAdsShow", true)) {
                    if (interstitialAd.isLoaded()) {
                        Toast.makeText(getApplicationContext(), "Showing an ad", Toast.LENGTH_SHORT).show();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                interstitialAd.show();
                            }
                        }, 1000);
                    } else {
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                }
            }
        });
        iconRefresh.animate().alpha(0).rotationBy(aniRot * 4).setDuration(aniDur);
    }

    //when activity starts/stops
    @Override
    protected void onResume() {

        super.onResume();

        updateLayout();
        // The flag is cleared before the toggle so it acts once. onClickButtonMedia then runs as
        // if tapped: it pauses when isRunning is true and starts otherwise.
        if (sharedPreferences.getBoolean("isPaused", false)) {
            sharedPreferences.edit().putBoolean("isPaused", false).apply();
            onClickButtonMedia(buttonMedia);
        }

        // A night-time boundary may have passed while the activity was away. If so, this
        // relaunches the activity in the right theme.
        checkThemeChange();
    }
    @Override
    protected void onStart() {

        super.onStart();

        // Records in preferences whether this activity is visible; onStop sets the flag back to
        // false.
        sharedPreferences.edit().putBoolean("isMainActivityForeground", true).apply();
    }
    @Override
    protected void onStop() {

        super.onStop();

        // Also cancels the notification with id 0 through the system NotificationManager.
        sharedPreferences.edit().putBoolean("isMainActivityForeground", false).apply();
        ((NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE)).cancel(0);
    }
    @Override
    protected void onDestroy() {

        super.onDestroy();

        // billingClient is null when ads were off at creation, so the connection is ended only if
        // it was built.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
    //check to update theme
    public void setLayoutThemes() {
        // The theme in effect is light when night switching is on and the time is outside the
        // night window; otherwise it is the stored theme. That choice is saved as
        // stringCurrentTheme, which checkThemeChange compares against. Black uses the dark dialog
        // styles.
        if (sharedPreferences.getBoolean("isNightTheme", false) && !isNightModeActive()) {

            setTheme(R.style.AppThemeLight);
            dialogOptions = new Dialog(MainActivity.this, R.style.DialogLargeThemeLight);
            dialogOptionsStudyingText = new Dialog(MainActivity.this, R.style.DialogSmallThemeLight);
            dialogOptionsProcrastinatingText = new Dialog(MainActivity.this, R.style.DialogSmallThemeLight);
            dialogOptionsThemes = new Dialog(MainActivity.this, R.style.DialogSmallThemeLight);
            dialogOptionsRemoveAds = new Dialog(MainActivity.this, R.style.DialogSmallThemeLight);
            sharedPreferences.edit().putString("stringCurrentTheme", "light").apply();
        }
        else {
            switch (sharedPreferences.getString("stringTheme", "light")) {
                case "light":
                    setTheme(R.style.AppThemeLight);
                    dialogOptions = new Dialog(MainActivity.this, R.style.DialogLargeThemeLight);
                    dialogOptionsStudyingText = new Dialog(MainActivity.this, R.style.DialogSmallThemeLight);
                    dialogOptionsProcrastinatingText = new Dialog(MainActivity.this, R.style.DialogSmallThemeLight);
                    dialogOptionsThemes = new Dialog(MainActivity.this, R.style.DialogSmallThemeLight);
                    dialogOptionsRemoveAds = new Dialog(MainActivity.this, R.style.DialogSmallThemeLight);
                    sharedPreferences.edit().putString("stringCurrentTheme", "light").apply();
                    break;
                case "dark":
                    setTheme(R.style.AppThemeDark);
                    dialogOptions = new Dialog(MainActivity.this, R.style.DialogLargeThemeDark);
                    dialogOptionsStudyingText = new Dialog(MainActivity.this, R.style.DialogSmallThemeDark);
                    dialogOptionsProcrastinatingText = new Dialog(MainActivity.this, R.style.DialogSmallThemeDark);
                    dialogOptionsThemes = new Dialog(MainActivity.this, R.style.DialogSmallThemeDark);
                    dialogOptionsRemoveAds = new Dialog(MainActivity.this, R.style.DialogSmallThemeDark);
                    sharedPreferences.edit().putString("stringCurrentTheme", "dark").apply();
                    break;
                case "black":
                    setTheme(R.style.AppThemeBlack);
                    dialogOptions = new Dialog(MainActivity.this, R.style.DialogLargeThemeDark);
                    dialogOptionsStudyingText = new Dialog(MainActivity.this, R.style.DialogSmallThemeDark);
                    dialogOptionsProcrastinatingText = new Dialog(MainActivity.this, R.style.DialogSmallThemeDark);
                    dialogOptionsThemes = new Dialog(MainActivity.this, R.style.DialogSmallThemeDark);
                    dialogOptionsRemoveAds = new Dialog(MainActivity.this, R.style.DialogSmallThemeDark);
                    sharedPreferences.edit().putString("stringCurrentTheme", "black").apply();
                    break;
            }
        }
    }
    public boolean checkThemeChange() {
        // Works out the theme that should be in effect with the same rule as setLayoutThemes. If
        // it differs from the applied one, the activity finishes and relaunches itself with a
        // fade, and true is returned. For example, with dark, night switching on and the default
        // window, at 06:00 the desired theme becomes light while dark is applied, so it
        // relaunches.
        if (!((!isNightModeActive() && sharedPreferences.getBoolean("isNightTheme", false)) ? "light" : sharedPreferences.getString("stringTheme", "light")).equals(sharedPreferences.getString("stringCurrentTheme", "light"))) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            startActivity(getIntent());
            return true;
        }
        else {
            return false;
        }
    }
    public boolean isNightModeActive() {

        // All three times are minutes since midnight. At 23:00 the current time is 1380; the
        // default start is 18:00 = 1080 and the default end is 06:00 = 360.
        int timeCurrent = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
        int timeNightStart = sharedPreferences.getInt("intNightStartHour", 18) * 60 + sharedPreferences.getInt("intNightStartMin", 0);
        int timeNightEnd = sharedPreferences.getInt("intNightEndHour", 6) * 60 + sharedPreferences.getInt("intNightEndMin", 0);

        // If start is before end, the window lies within one day, for example 01:00 to 05:00 gives
        // 60 ≤ t < 300. Otherwise it wraps past midnight and is active except between end and
        // start. With the defaults, 23:00 is active and 12:00 is not. If start equals end, the
        // else branch is always true.
        if (timeNightStart < timeNightEnd) {
            return timeCurrent >= timeNightStart && timeCurrent < timeNightEnd;
        }
        else {
            return !(timeCurrent >= timeNightEnd && timeCurrent < timeNightStart);
        }
    }

    //non-timers
    public String formatTime(long time) {

        // Splits milliseconds into hours, minutes and seconds by successive subtraction. For
        // example, 3,725,000 ms gives 1 h, 2 min, 5 s, which prints as "1:02:05". Seconds are
        // always padded to two digits. Minutes are padded only in hour form, which is used when
        // this value or either stored total reaches one hour, so both sides change format
        // together. For example, 65,000 ms with both totals under an hour prints as "1:05".
        int milliseconds = (int) time;
        int hours = milliseconds / (1000 * 60 * 60);
        int minutes = milliseconds / (1000 * 60) - hours * 60;
        int seconds = milliseconds / 1000 - hours * 60 * 60 - minutes * 60;


        String secondsString, minutesString, hoursString;
        secondsString = (seconds < 10) ? "0" + Integer.toString(seconds) : Integer.toString(seconds);
        minutesString = (hours > 0 || sharedPreferences.getLong("longTimeElapsedS", 0) >= (60 * 60 * 1000) || sharedPreferences.getLong("longTimeElapsedP", 0) >= (60 * 60 * 1000)) && minutes < 10 ? "0" + Integer.toString(minutes) : Integer.toString(minutes);
        hoursString = Integer.toString(hours);

        if (hours > 0 || sharedPreferences.getLong("longTimeElapsedS", 0) >= (60 * 60 * 1000) || sharedPreferences.getLong("longTimeElapsedP", 0) >= (60 * 60 * 1000)) {
            return hoursString + ":" + minutesString + ":" + secondsString;
        }
        else {
            return minutesString + ":" + secondsString;
        }
    }
    /**
     * Pads single digits with a leading zero, so (7, 5) gives "07:05" and (18, 30) gives "18:30".
     */
    public String format24HourTime(int hour, int minute) {

        String time = "";

        time += (hour > 9) ? hour : "0" + String.valueOf(hour);
        time += ":";
        time += minute > 9 ? minute : "0" + String.valueOf(minute);

        return time;
    }

    //timers
    public void timersFTOSSwitch(boolean isSelected) {
        // Turning FTOS on resets timer progress, shows the countdown overlay without the pomodoro
        // icons, and redraws. Turning it off only hides the overlay.
        if (isSelected) {
            timersReset();
            relativeLayoutTimerElements.setVisibility(View.VISIBLE);
            relativeLayoutPomodoros.setVisibility(View.GONE);
            updateLayout();
        }
        else {
            relativeLayoutTimerElements.setVisibility(View.GONE);
        }
    }
    /**
     * Turning PT on resets progress and shows the overlay with the pomodoro icons. Turning it off
     * hides the overlay and cancels the pulsing and shaking loops, so nothing keeps animating off
     * screen.
     */
    public void timersPTSwitch(boolean isSelected) {
        if (isSelected) {
            timersReset();
            relativeLayoutTimerElements.setVisibility(View.VISIBLE);
            relativeLayoutPomodoros.setVisibility(View.VISIBLE);
            updateLayout();
        }
        else {
            relativeLayoutTimerElements.setVisibility(View.GONE);
            animatorSetFadeInRepeat.cancel();
            animatorSetShakeRepeat.cancel();
        }
    }
    /**
     * Looks up the overlay views and creates empty animator sets. timersUpdateLayout and
     * timersReset can then call isStarted() and cancel() before any animation has run.
     */
    public void timersOnCreate() {

        //initialise
        textViewTimeLeft = findViewById(R.id.textViewTimeLeft);
        relativeLayoutTimerElements = findViewById(R.id.relativeLayoutTimerElements);
        relativeLayoutPomodoros = findViewById(R.id.relativeLayoutPomodoros);
        imageViewPomodoro1 = findViewById(R.id.imageViewPomodoro1);
        imageViewPomodoro2 = findViewById(R.id.imageViewPomodoro2);
        imageViewPomodoro3 = findViewById(R.id.imageViewPomodoro3);
        imageViewPomodoro4 = findViewById(R.id.imageViewPomodoro4);
        typefaceGothicBoldItalic = Typeface.createFromAsset(getAssets(), "font/gothic_bold_italic.ttf");
        animatorSetShakeRepeat = new AnimatorSet();
        animatorSetReturnToCenter = new AnimatorSet();
        animatorSetShake = new AnimatorSet();
        animatorSetFadeIn = new AnimatorSet();
        animatorSetFadeOut = new AnimatorSet();
        animatorSetFadeInRepeat = new AnimatorSet();

        //set up
        textViewTimeLeft.setTypeface(typefaceGothicBoldItalic);
        // The overlay is drawn at half opacity in light and fully opaque in dark or black, using
        // the same choice of effective theme as setLayoutThemes.
        if (sharedPreferences.getBoolean("isNightTheme", false) && !isNightModeActive()) {
            relativeLayoutTimerElements.setAlpha(0.5F);
        }
        else {
            switch (sharedPreferences.getString("stringTheme", "light")) {
                case "light":
                    relativeLayoutTimerElements.setAlpha(0.5F);
                    break;
                case "dark":
                    relativeLayoutTimerElements.setAlpha(1F);
                    break;
                case "black":
                    relativeLayoutTimerElements.setAlpha(1F);
                    break;
            }
        }
        // Visibility is restored from the stored modes. Nothing here hides the overlay, so when
        // both modes are off it keeps the layout's own visibility.
        if (sharedPreferences.getBoolean("isFTOS", false)) {
            relativeLayoutTimerElements.setVisibility(View.VISIBLE);
        }
        if (sharedPreferences.getBoolean("isPT", false)) {
            relativeLayoutTimerElements.setVisibility(View.VISIBLE);
            relativeLayoutPomodoros.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels the pending alarm, then adds time since the last start to the total since the side
     * changed. For example, 600,000 + 120,000 gives 720,000, and time since start becomes 0.
     */
    public void timersOnPause() {
        cancelTimerAlarms();
        sharedPreferences.edit().putLong("longTimeSinceChange", sharedPreferences.getLong("longTimeSinceChange", 0) + sharedPreferences.getLong("longTimeSinceStart", 0)).apply();
        sharedPreferences.edit().putLong("longTimeSinceStart", 0).apply();
    }
    public void timersOnStart() {
        // Starting on S with no pomodoro yet enters pomodoro 1. This has to happen before
        // setTimerAlarm, because getCurrentTimerTime returns 0 for pomodoro 0 and no PT alarm
        // would be set.
        if (sharedPreferences.getBoolean("isSSelected", true) && sharedPreferences.getInt("intCurrentPomodoro", 0) == 0) {
            sharedPreferences.edit().putInt("intCurrentPomodoro", 1).apply();
        }

        // The alarm's delay uses longTimeSinceChange, which timersOnPause has already brought up
        // to date.
        setTimerAlarm();

        sharedPreferences.edit().putLong("longTimeSinceStart", 0).apply();

        // The start moment is recorded on the elapsed-realtime clock, the same clock the
        // chronometer bases use.
        sharedPreferences.edit().putLong("longTimeAtStart", SystemClock.elapsedRealtime()).apply();

        // If the current period had already finished before this start, the mode's receiver is
        // signalled immediately instead of waiting for an alarm.
        if (sharedPreferences.getBoolean("isCurrentTimerFinished", false)) {
            if (sharedPreferences.getBoolean("isFTOS", false)) {
                sendBroadcast(new Intent(MainActivity.this, FTOSBroadcastReceiver.class));
            }
            if (sharedPreferences.getBoolean("isPT", false)) {
                sendBroadcast(new Intent(MainActivity.this, PTBroadcastReceiver.class));
            }
        }
    }
    /**
     * Clears the progress keys and restarts the period clock at now. Pomodoro 1 is set when S is
     * selected; otherwise the key is removed so it reads 0. The icon loops are stopped and the
     * icons hidden, and notification 0 is cancelled.
     */
    public void timersReset() {

        sharedPreferences.edit().remove("isCurrentTimerFinished").apply();
        sharedPreferences.edit().remove("hasChangeAttempt").apply();
        sharedPreferences.edit().remove("longTimeSinceChange").apply();
        sharedPreferences.edit().putLong("longTimeAtStart", SystemClock.elapsedRealtime()).apply();
        sharedPreferences.edit().remove("longTimeSinceStart").apply();
        if (sharedPreferences.getBoolean("isSSelected", true)) {
            sharedPreferences.edit().putInt("intCurrentPomodoro", 1).apply();
        }
        else {
            sharedPreferences.edit().remove("intCurrentPomodoro").apply();
        }

        animatorSetShakeRepeat.cancel();
        animatorSetFadeInRepeat.cancel();

        imageViewPomodoro1.setAlpha(0F);
        imageViewPomodoro2.setAlpha(0F);
        imageViewPomodoro3.setAlpha(0F);
        imageViewPomodoro4.setAlpha(0F);

        ((NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE)).cancel(0);
    }
    /**
     * Redraws the countdown overlay on each updateLayout call, and does nothing when neither mode
     * is on.
     */
    public void timersUpdateLayout() {

        if (!sharedPreferences.getBoolean("isFTOS", false) && !sharedPreferences.getBoolean("isPT", false)) {
            return;
        }
        // When the period has finished, the non-selected side shakes to prompt a switch. The
        // isStarted check stops the loop from restarting on every tick.
        if (sharedPreferences.getBoolean("isCurrentTimerFinished", false)) {
            if (!animatorSetShakeRepeat.isStarted()) {
                if (sharedPreferences.getBoolean("isSSelected", true)) {
                    shakeRepeat(chronometerP, textViewP);
                }
                else {
                    shakeRepeat(chronometerS, textViewS);
                }
            }
        }
        else {
            // After a switch, the side that was shaking is now the selected one, so that side's
            // views are stopped and brought back to centre.
            if (animatorSetShakeRepeat.isStarted()) {
                if (sharedPreferences.getBoolean("isSSelected", true)) {
                    animatorSetShakeRepeat.cancel();
                    returnToCenter(chronometerS, textViewS);
                }
                else {
                    animatorSetShakeRepeat.cancel();
                    returnToCenter(chronometerP, textViewP);
                }
            }
        }

        // Minutes left = ceil((period length - (time since change + time since start)) / 60,000).
        // For example, FTOS S with 3,120,000 ms length and 3,001,000 ms used gives 119,000 /
        // 60,000 = 1.98, which rounds up to 2. Zero or less shows a prompt instead.
        int minutesLeft = (int) Math.ceil(
                (((double) getCurrentTimerTime() - (sharedPreferences.getLong("longTimeSinceChange", 0) + sharedPreferences.getLong("longTimeSinceStart", 0))) / 1000 / 60));

        if (minutesLeft > 0) {
            textViewTimeLeft.setText(String.valueOf(minutesLeft) + " MINS LEFT");
        }
        else if (sharedPreferences.getBoolean("isPT", false)) {
            switch (sharedPreferences.getInt("intCurrentPomodoro", 0)) {
                case 0: textViewTimeLeft.setText("START " + sharedPreferences.getString("stringSText", "Studying").toUpperCase()); break;
                case 1: textViewTimeLeft.setText("START " + sharedPreferences.getString("stringPText", "Procrastinating").toUpperCase()); break;
                case 2: textViewTimeLeft.setText("START " + sharedPreferences.getString("stringSText", "Studying").toUpperCase()); break;
                case 3: textViewTimeLeft.setText("START " + sharedPreferences.getString("stringPText", "Procrastinating").toUpperCase()); break;
                case 4: textViewTimeLeft.setText("START " + sharedPreferences.getString("stringSText", "Studying").toUpperCase()); break;
                case 5: textViewTimeLeft.setText("START " + sharedPreferences.getString("stringPText", "Procrastinating").toUpperCase()); break;
                case 6: textViewTimeLeft.setText("START " + sharedPreferences.getString("stringSText", "Studying").toUpperCase()); break;
                case 7: textViewTimeLeft.setText("START " + sharedPreferences.getString("stringPText", "Procrastinating").toUpperCase()); break;
                case 8: textViewTimeLeft.setText("COMPLETED"); break;
            }
        }
        else {
            textViewTimeLeft.setText("COMPLETED");
        }

        if (sharedPreferences.getBoolean("isPT", false)) {
            // When the flag is set, the icon row shakes once and all icons fade out. The flag is
            // then cleared so this happens only once.
            if (sharedPreferences.getBoolean("shouldPomodorosReset", false)) {
                shake(relativeLayoutPomodoros);
                fadeOut(imageViewPomodoro1, imageViewPomodoro2, imageViewPomodoro3, imageViewPomodoro4);
                sharedPreferences.edit().putBoolean("shouldPomodorosReset", false).apply();
            }
            // Odd index n is the S period of pomodoro k = (n + 1) / 2: earlier icons are solid and
            // icon k pulses. Even index n is the P period after pomodoro n / 2: that icon fades in
            // solid. For example, at 5 icons 1 and 2 are solid and 3 pulses; at 6 icon 3 becomes
            // solid.
            switch (sharedPreferences.getInt("intCurrentPomodoro", 0)) {
                case 0:
                    animatorSetFadeInRepeat.cancel();
                    fadeOut(imageViewPomodoro1, imageViewPomodoro2, imageViewPomodoro3, imageViewPomodoro4);
                    break;
                case 1:
                    fadeOut(imageViewPomodoro2, imageViewPomodoro3, imageViewPomodoro4);
                    if (!animatorSetFadeInRepeat.isStarted()) {
                        fadeInRepeat(imageViewPomodoro1);
                    }
                    break;
                case 2:
                    imageViewPomodoro2.setAlpha(0F);
                    imageViewPomodoro3.setAlpha(0F);
                    imageViewPomodoro4.setAlpha(0F);
                    animatorSetFadeInRepeat.cancel();
                    fadeIn(imageViewPomodoro1);
                    break;
                case 3:
                    imageViewPomodoro1.setAlpha(1F);
                    imageViewPomodoro3.setAlpha(0F);
                    imageViewPomodoro4.setAlpha(0F);
                    if (!animatorSetFadeInRepeat.isStarted()) {
                        fadeInRepeat(imageViewPomodoro2);
                    }
                    break;
                case 4:
                    imageViewPomodoro1.setAlpha(1F);
                    imageViewPomodoro3.setAlpha(0F);
                    imageViewPomodoro4.setAlpha(0F);
                    animatorSetFadeInRepeat.cancel();
                    fadeIn(imageViewPomodoro2);
                    break;
                case 5:
                    imageViewPomodoro1.setAlpha(1F);
                    imageViewPomodoro2.setAlpha(1F);
                    imageViewPomodoro4.setAlpha(0F);
                    if (!animatorSetFadeInRepeat.isStarted()) {
                        fadeInRepeat(imageViewPomodoro3);
                    }
                    break;
                case 6:
                    imageViewPomodoro1.setAlpha(1F);
                    imageViewPomodoro2.setAlpha(1F);
                    imageViewPomodoro4.setAlpha(0F);
                    animatorSetFadeInRepeat.cancel();
                    fadeIn(imageViewPomodoro3);
                    break;
                case 7:
                    imageViewPomodoro1.setAlpha(1F);
                    imageViewPomodoro2.setAlpha(1F);
                    imageViewPomodoro3.setAlpha(1F);
                    if (!animatorSetFadeInRepeat.isStarted()) {
                        fadeInRepeat(imageViewPomodoro4);
                    }
                    break;
                case 8:
                    animatorSetFadeInRepeat.cancel();
                    fadeIn(imageViewPomodoro4);
                    break;
                case 9: Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show(); break;
            }
        }
    }
    /**
     * Used before switching to S. While a mode is on and the period is unfinished, the first tap
     * sets hasChangeAttempt, shows a warning and returns true to block the switch. A second tap
     * within 4 s fails the outer test and passes. A switch is allowed right away when paused with
     * no time accumulated, and in PT before the first pomodoro.
     */
    public boolean timersLayoutSClickedShouldBlock() {

        if ((sharedPreferences.getBoolean("isFTOS", false) || sharedPreferences.getBoolean("isPT", false)) // is either timer selected
                && !(sharedPreferences.getBoolean("isCurrentTimerFinished", false) || sharedPreferences.getBoolean("hasChangeAttempt", false))) { // current timer was not finished and this is a first attempt

            sharedPreferences.edit().putBoolean("hasChangeAttempt", true).apply();

            if (sharedPreferences.getBoolean("isFTOS", false)) {
                if (!sharedPreferences.getBoolean("isRunning", false) && sharedPreferences.getLong("longTimeSinceChange",0) == 0) {
                    return false;
                }
                Toast.makeText(getApplicationContext(), "You have not finished your 17 minutes of " + String.valueOf(sharedPreferences.getString("stringPText", "Procrastinating")).toLowerCase() + ". Tap again to continue", Toast.LENGTH_LONG).show();
            }
            if (sharedPreferences.getBoolean("isPT", false)) {
                if (sharedPreferences.getInt("intCurrentPomodoro", 0) == 0) {
                    return false;
                }
                if (!sharedPreferences.getBoolean("isRunning", false) && sharedPreferences.getLong("longTimeSinceChange",0) == 0) {
                    return false;
                }
                Toast.makeText(getApplicationContext(), "Switching now will restart your pomodoros. Tap again to continue", Toast.LENGTH_LONG).show();
            }
            // Clears the attempt flag after 4,000 ms on the Timer's own thread, so a later tap
            // needs confirming again.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    sharedPreferences.edit().putBoolean("hasChangeAttempt", false).apply();
                    this.cancel();
                }
            }, 4 * 1000);

            return true;
        }
        return false;
    }
    /**
     * Mirror of the S check for switching to P. The FTOS warning names the unfinished 52 minutes
     * of S, and there is no pomodoro-0 exception.
     */
    public boolean timersLayoutPClickedShouldBlock() {

        if ((sharedPreferences.getBoolean("isFTOS", false) || sharedPreferences.getBoolean("isPT", false))
                    && !(sharedPreferences.getBoolean("isCurrentTimerFinished", false) || sharedPreferences.getBoolean("hasChangeAttempt", false))) {

            sharedPreferences.edit().putBoolean("hasChangeAttempt", true).apply();

            if (sharedPreferences.getBoolean("isFTOS", false)) {
                if (!sharedPreferences.getBoolean("isRunning", false) && sharedPreferences.getLong("longTimeSinceChange",0) == 0) {
                    return false;
                }
                Toast.makeText(getApplicationContext(), "You have not finished your 52 minutes of " + String.valueOf(sharedPreferences.getString("stringSText", "Studying")).toLowerCase() + ". Tap again to continue", Toast.LENGTH_LONG).show();
            }
            if (sharedPreferences.getBoolean("isPT", false)) {
                if (!sharedPreferences.getBoolean("isRunning", false) && sharedPreferences.getLong("longTimeSinceChange",0) == 0) {
                    return false;
                }
                Toast.makeText(getApplicationContext(), "Switching now will restart your pomodoros. Tap again to continue", Toast.LENGTH_LONG).show();
            }
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    sharedPreferences.edit().putBoolean("hasChangeAttempt", false).apply();
                    this.cancel();
                }
            }, 4 * 1000);

            return true;
        }
        return false;
    }

    /**
     * Builds a PendingIntent that matches the one setTimerAlarm made (same request code 0 and
     * receiver class), which is what AlarmManager.cancel needs. Only the modes currently on are
     * cancelled.
     */
    public void cancelTimerAlarms() {

        AlarmManager alarmManager = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        if (sharedPreferences.getBoolean("isFTOS", false)) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(getApplicationContext(), FTOSBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
        if (sharedPreferences.getBoolean("isPT", false)) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(getApplicationContext(), PTBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
    }
    /**
     * The alarm fires at wall-clock now plus the period length minus time since change. For
     * example, a 1,500,000 ms PT period with 600,000 used fires 900,000 ms (15 minutes) from now.
     * RTC_WAKEUP with setExact wakes the device at that time. FTOS always schedules; PT is skipped
     * while the length is 0.
     */
    public void setTimerAlarm() {

        AlarmManager alarmManager = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MILLISECOND, (int) (getCurrentTimerTime() - sharedPreferences.getLong("longTimeSinceChange", 0)));

        if (sharedPreferences.getBoolean("isFTOS", false)) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(getApplicationContext(), FTOSBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        if (sharedPreferences.getBoolean("isPT", false) && getCurrentTimerTime() != 0) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(getApplicationContext(), PTBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }
    /**
     * Length of the current period in milliseconds. FTOS gives 3,120,000 (52 min) on S and
     * 1,020,000 (17 min) on P. PT gives 0 before the first pomodoro, 1,800,000 (30 min) at index
     * 8, 300,000 (5 min) for other even indices and 1,500,000 (25 min) for odd ones. FTOS is
     * checked first, so it wins if both flags are set.
     */
    public long getCurrentTimerTime() {

        if (sharedPreferences.getBoolean("isFTOS", false)) {
            if (sharedPreferences.getBoolean("isSSelected", true)) {
                return 3120L * 1000;
            }
            else {
                return 1020L * 1000;
            }
        }
        else if (sharedPreferences.getBoolean("isPT", false)) {
            if (sharedPreferences.getInt("intCurrentPomodoro", 0) == 0) {
                return 0;
            }
            else if (sharedPreferences.getInt("intCurrentPomodoro", 0) == 8) {
                return 1800L * 1000;
            }
            else if (sharedPreferences.getInt("intCurrentPomodoro", 0) % 2 == 0) { // is P pomodoro
                return 300L * 1000;
            }
            else { // is S pomodoro
                return 1500L * 1000;
            }
        }
        else {
            return 0;
        }
    }

    //animations
    public void shakeRepeat(View v1, View v2) {
        // Above API 22 the repeating shake is a ValueAnimator resource; older versions load an
        // AnimatorSet resource. Each view gets its own inflated animator because one animator has
        // one target. Both play together in a new set stored in the field, so cancel() stops this
        // loop.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            animatorSetShakeRepeat = new AnimatorSet();
            ValueAnimator valueAnimatorShakeRepeat1 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.shake_repeat);
            valueAnimatorShakeRepeat1.setTarget(v1);
            ValueAnimator valueAnimatorShakeRepeat2 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.shake_repeat);
            valueAnimatorShakeRepeat2.setTarget(v2);
            animatorSetShakeRepeat.playTogether(valueAnimatorShakeRepeat1, valueAnimatorShakeRepeat2);
            animatorSetShakeRepeat.start();

        }
        else {
            animatorSetShakeRepeat = new AnimatorSet();
            AnimatorSet animatorSetShakeRepeat1 = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.shake_lollipop);
            animatorSetShakeRepeat1.setTarget(v1);
            AnimatorSet animatorSetShakeRepeat2 = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.shake_lollipop);
            animatorSetShakeRepeat2.setTarget(v2);
            animatorSetShakeRepeat.playTogether(animatorSetShakeRepeat1, animatorSetShakeRepeat2);
            animatorSetShakeRepeat.start();
        }
    }
    /**
     * Pulses one pomodoro icon with a repeating fade resource chosen by API level. The new set is
     * stored so timersUpdateLayout can test isStarted() and cancel it when the period changes.
     */
    public void fadeInRepeat(View v1) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            animatorSetFadeInRepeat = new AnimatorSet();
            ValueAnimator valueAnimatorFadeIn = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.fade_in_repeat);
            valueAnimatorFadeIn.setTarget(v1);
            animatorSetFadeInRepeat.playTogether(valueAnimatorFadeIn);
            animatorSetFadeInRepeat.start();
        }
        else {
            animatorSetFadeInRepeat = new AnimatorSet();
            ValueAnimator valueAnimatorFadeIn = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.fade_in_repeat_lollipop);
            valueAnimatorFadeIn.setTarget(v1);
            animatorSetFadeInRepeat.playTogether(valueAnimatorFadeIn);
            animatorSetFadeInRepeat.start();
        }
    }
    /**
     * Brings two shaken views back to their rest position together, with separate animators per
     * view and a resource chosen by API level.
     */
    public void returnToCenter(View v1, View v2) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            animatorSetReturnToCenter = new AnimatorSet();
            ValueAnimator valueAnimatorReturnToCenter1 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.return_to_center);
            valueAnimatorReturnToCenter1.setTarget(v1);
            ValueAnimator valueAnimatorReturnToCenter2 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.return_to_center);
            valueAnimatorReturnToCenter2.setTarget(v2);
            animatorSetReturnToCenter.playTogether(valueAnimatorReturnToCenter1, valueAnimatorReturnToCenter2);
            animatorSetReturnToCenter.start();

        }
        else {
            animatorSetReturnToCenter = new AnimatorSet();
            ValueAnimator valueAnimatorReturnToCenter1 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.return_to_center_lollipop);
            valueAnimatorReturnToCenter1.setTarget(v1);
            ValueAnimator valueAnimatorReturnToCenter2 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.return_to_center_lollipop);
            valueAnimatorReturnToCenter2.setTarget(v2);
            animatorSetReturnToCenter.playTogether(valueAnimatorReturnToCenter1, valueAnimatorReturnToCenter2);
            animatorSetReturnToCenter.start();
        }
    }
    /**
     * Fades four views out together, one inflated animator per view, using the resource for the
     * running API level.
     */
    public void fadeOut(View v1, View v2, View v3, View v4) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            animatorSetFadeOut = new AnimatorSet();
            ValueAnimator valueAnimatorFadeOut1 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.fade_out);
            valueAnimatorFadeOut1.setTarget(v1);
            ValueAnimator valueAnimatorFadeOut2 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.fade_out);
            valueAnimatorFadeOut2.setTarget(v2);
            ValueAnimator valueAnimatorFadeOut3 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.fade_out);
            valueAnimatorFadeOut3.setTarget(v3);
            ValueAnimator valueAnimatorFadeOut4 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.fade_out);
            valueAnimatorFadeOut4.setTarget(v4);
            animatorSetFadeOut.playTogether(valueAnimatorFadeOut1, valueAnimatorFadeOut2, valueAnimatorFadeOut3, valueAnimatorFadeOut4);
            animatorSetFadeOut.start();
        }
        else {
            animatorSetFadeOut = new AnimatorSet();
            ValueAnimator valueAnimatorFadeOutLollipop1 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.fade_out_lollipop);
            valueAnimatorFadeOutLollipop1.setTarget(v1);
            ValueAnimator valueAnimatorFadeOutLollipop2 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.fade_out_lollipop);
            valueAnimatorFadeOutLollipop2.setTarget(v2);
            ValueAnimator valueAnimatorFadeOutLollipop3 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.fade_out_lollipop);
            valueAnimatorFadeOutLollipop3.setTarget(v3);
            ValueAnimator valueAnimatorFadeOutLollipop4 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.fade_out_lollipop);
            valueAnimatorFadeOutLollipop4.setTarget(v4);
            animatorSetFadeOut.playTogether(valueAnimatorFadeOutLollipop1, valueAnimatorFadeOutLollipop2, valueAnimatorFadeOutLollipop3, valueAnimatorFadeOutLollipop4);
            animatorSetFadeOut.start();
        }
    }
    /**
     * Three-view form of the fade-out. It also replaces animatorSetFadeOut, so only the latest
     * fade-out set is held.
     */
    public void fadeOut(View v1, View v2, View v3) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            animatorSetFadeOut = new AnimatorSet();
            ValueAnimator valueAnimatorFadeOut1 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.fade_out);
            valueAnimatorFadeOut1.setTarget(v1);
            ValueAnimator valueAnimatorFadeOut2 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.fade_out);
            valueAnimatorFadeOut2.setTarget(v2);
            ValueAnimator valueAnimatorFadeOut3 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.fade_out);
            valueAnimatorFadeOut3.setTarget(v3);
            animatorSetFadeOut.playTogether(valueAnimatorFadeOut1, valueAnimatorFadeOut2, valueAnimatorFadeOut3);
            animatorSetFadeOut.start();
        }
        else {
            animatorSetFadeOut = new AnimatorSet();
            ValueAnimator valueAnimatorFadeOutLollipop1 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.fade_out_lollipop);
            valueAnimatorFadeOutLollipop1.setTarget(v1);
            ValueAnimator valueAnimatorFadeOutLollipop2 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.fade_out_lollipop);
            valueAnimatorFadeOutLollipop2.setTarget(v2);
            ValueAnimator valueAnimatorFadeOutLollipop3 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.fade_out_lollipop);
            valueAnimatorFadeOutLollipop3.setTarget(v3);
            animatorSetFadeOut.playTogether(valueAnimatorFadeOutLollipop1, valueAnimatorFadeOutLollipop2, valueAnimatorFadeOutLollipop3);
            animatorSetFadeOut.start();
        }
    }
    /**
     * Fades one view in once. timersUpdateLayout uses it to make an icon solid after its pulse is
     * cancelled.
     */
    public void fadeIn(View v1) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            animatorSetFadeIn = new AnimatorSet();
            ValueAnimator valueAnimatorFadeIn = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.fade_in);
            valueAnimatorFadeIn.setTarget(v1);
            animatorSetFadeIn.playTogether(valueAnimatorFadeIn);
            animatorSetFadeIn.start();
        }
        else {
            animatorSetFadeIn = new AnimatorSet();
            ValueAnimator valueAnimatorFadeIn = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.fade_in_lollipop);
            valueAnimatorFadeIn.setTarget(v1);
            animatorSetFadeIn.playTogether(valueAnimatorFadeIn);
            animatorSetFadeIn.start();
        }
    }
    /**
     * Shakes one view once. Below API 23 the resource is an AnimatorSet, so it is cast as one and
     * nested inside the new set.
     */
    public void shake(View v1) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            animatorSetShake = new AnimatorSet();
            ValueAnimator valueAnimatorShake1 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.shake);
            valueAnimatorShake1.setTarget(v1);
            animatorSetShake.playTogether(valueAnimatorShake1);
            animatorSetShake.start();
        }
        else {
            animatorSetShake = new AnimatorSet();
            AnimatorSet animatorSetShake1 = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.shake_lollipop);
            animatorSetShake1.setTarget(v1);
            animatorSetShake.playTogether(animatorSetShake1);
            animatorSetShake.start();
        }
    }
    /**
     * Shakes four views together, each with its own inflated animator, and stores the combined set
     * in animatorSetShake.
     */
    public void shake(View v1, View v2, View v3, View v4) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            animatorSetShake = new AnimatorSet();
            ValueAnimator valueAnimatorShake1 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.shake);
            valueAnimatorShake1.setTarget(v1);
            ValueAnimator valueAnimatorShake2 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.shake);
            valueAnimatorShake2.setTarget(v2);
            ValueAnimator valueAnimatorShake3 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.shake);
            valueAnimatorShake3.setTarget(v3);
            ValueAnimator valueAnimatorShake4 = (ValueAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.shake);
            valueAnimatorShake4.setTarget(v4);
            animatorSetShake.playTogether(valueAnimatorShake1, valueAnimatorShake2, valueAnimatorShake3, valueAnimatorShake4);
            animatorSetShake.start();
        }
        else {
            animatorSetShake = new AnimatorSet();
            AnimatorSet animatorSetShake1 = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.shake_lollipop);
            animatorSetShake1.setTarget(v1);
            AnimatorSet animatorSetShake2 = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.shake_lollipop);
            animatorSetShake2.setTarget(v2);
            AnimatorSet animatorSetShake3 = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.shake_lollipop);
            animatorSetShake3.setTarget(v3);
            AnimatorSet animatorSetShake4 = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.shake_lollipop);
            animatorSetShake4.setTarget(v4);
            animatorSetShake.playTogether(animatorSetShake1, animatorSetShake2, animatorSetShake3, animatorSetShake4);
            animatorSetShake.start();
        }
    }
}
