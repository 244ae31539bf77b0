package lottie;

import android.content.Context;
import android.util.Log;
import android.view.View;

import event.ShowEvent;

import org.json.JSONArray;

public class LottieView extends View {
    public String lottieUrl;
    // Registered by the ad renderer that shows this view.
    public EventListener eventListener;

    public LottieView(Context context) {
        super(context);
    }

    public static EventListener getEventListener(LottieView view) {
        return view.eventListener;
    }

    /**
     * Returns the same field as getEventListener.
     */
    public static EventListener getEventDispatcher(LottieView view) {
        return view.eventListener;
    }

    /** Stand-in for the ad service's show-event tracking: logs each event. */
    public void reportShowEvents(ShowEvent showEvent, JSONArray events) {
        // An empty array logs nothing; events must not be null.
        for (int i = 0; i < events.length(); i++) {
            Log.i("LottieView", "show event " + showEvent.type + ": " + events.opt(i));
        }
    }

    public interface EventListener {
        void dispatch(ShowEvent event, LottieView source, LottieView view);
    }
}
