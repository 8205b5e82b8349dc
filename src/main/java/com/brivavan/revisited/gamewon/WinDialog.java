/*
 * Shows a full-screen translucent dialog holding either a FireworksView or a StarSplatterView,
 * chosen by a shared Random. A tap on the view dismisses the dialog. Every dismissal, including
 * one by the back key, runs the dismiss listener, which opens the statistics dialog on
 * TableView.currentView only when showStats was passed as true.
 */
package com.brivavan.revisited.gamewon;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.brivavan.revisited.TableView;
import com.brivavan.revisited.gamewon.fireworks.FireworksView;
import com.brivavan.revisited.gamewon.geometricsplatter.StarSplatterView;

import java.util.Random;

/**
 * The game-won celebration: fireworks or star bursts over the table, picked at random, until the
 * player touches the screen. With showStats the statistics dialog follows.
 */
public class WinDialog {
    private static final Random random = new Random();

    public static void show(Context context, final boolean showStats) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        View view = random.nextBoolean() ? new FireworksView(context) : new StarSplatterView(context);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (showStats) {
                    TableView.currentView.showStatsDialog();
                }
            }
        });
        dialog.show();
    }
}
