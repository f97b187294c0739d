package com.zz2020.ztbclient.more;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.Ui;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Screens opened by the app's Intents, and the text they show. */
final class Screens {

    private Screens() {
    }

    /** The screen, started by the plain Intent the Me tab sends for it. */
    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * The list of a screen whose second page was first asked for offline, once that page has
     * loaded with the network back: 11 rows, then the end marker.
     */
    static RecyclerView secondPageAfterAnOfflineTry(Class<? extends Activity> type) throws Exception {
        final RecyclerView list = (RecyclerView) open(type).findViewById(R.id.recycler_view);
        Ui.await(() -> list.getAdapter().getItemCount() == 10);
        Ui.nextPageOfflineThenOnline(list, 12);
        list.scrollToPosition(10);
        Ui.await(() -> list.findViewHolderForAdapterPosition(10) != null);
        return list;
    }

    /** Every shown text under root, joined by "|". */
    static String text(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
