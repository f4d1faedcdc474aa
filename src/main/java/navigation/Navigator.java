package navigation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler on the main looper for the navigation messages of one activity. BaseActivity keeps it in
 * a retained fragment, pauses it while the activity is paused and resumes it with the (possibly
 * recreated) activity set as target, so a message sent while paused is held and processed on
 * resume instead of touching a stopped activity's fragments.
 */
public abstract class Navigator extends Handler {

    /**
     * Replaced on each resume, possibly by a recreated activity. Subclasses should read it when
     * processing, not keep their own reference.
     */
    protected Activity target;

    private final List<Message> held = new ArrayList<>();
    private boolean paused;

    public Navigator() {
        // Bound to the main looper whatever thread builds it, so processMessage always runs on the
        // UI thread.
        super(Looper.getMainLooper());
    }

    public void setActivity(final Activity activity) {
        target = activity;
    }

    public void pause() {
        paused = true;
    }

    /**
     * Processes the held messages in the order they were sent.
     */
    public void resume() {
        paused = false;
        // Paused is checked on each pass: if a message pauses the navigator again, the rest stay
        // held in order.
        while (!paused && !held.isEmpty()) {
            processMessage(held.remove(0));
        }
    }

    @Override
    public final void handleMessage(final Message message) {
        if (paused) {
            // The looper recycles a message once handleMessage returns, so a copy is held rather
            // than the original.
            final Message copy = Message.obtain();
            copy.copyFrom(message);
            held.add(copy);
        }
        else {
            processMessage(message);
        }
    }

    protected abstract void processMessage(Message message);
}
