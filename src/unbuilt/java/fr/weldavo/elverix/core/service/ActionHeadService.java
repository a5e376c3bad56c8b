/*
 * Shows a floating, draggable overlay window with play, pause and stop buttons that drive the
 * shared PlaybackController, and keeps those buttons in step with player state events. onCreate
 * registers with the event bus, then either sends the user to the overlay-permission screen or
 * inflates the buttons, applies the controller's current state, places the window at the stored
 * position and adds it. Dragging moves the window live and saves its final position on release.
 * onDestroy unregisters, detaches the click listeners and removes the window if one was added.
 */
package fr.weldavo.elverix.core.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import fr.weldavo.elverix.R;
import fr.weldavo.elverix.core.PlayerState;
import fr.weldavo.elverix.core.events.PlayerStateEvent;
import fr.weldavo.elverix.core.log.Logger;
import fr.weldavo.elverix.core.manager.EventBusRegistrar;
import fr.weldavo.elverix.core.manager.EventBusRegistrarProvider;
import fr.weldavo.elverix.core.manager.OverlayPosition;
import fr.weldavo.elverix.core.manager.OverlayPositionStore;
import fr.weldavo.elverix.core.manager.PlaybackController;
import fr.weldavo.elverix.core.manager.PlaybackControllerProvider;

public class ActionHeadService extends Service {

    private EventBusRegistrar eventBusRegistrar;
    /**
     * Set only in the permitted branch of onCreate; the drag handler and onDestroy's removeView
     * rely on it.
     */
    WindowManager windowManager;
    PlaybackController controller;
    private View actionView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    @Override
    public void onCreate() {
        super.onCreate();

        // Registration happens before the permission check because onDestroy unregisters
        // unconditionally, so the pair must match even when no window is built.
        eventBusRegistrar = EventBusRegistrarProvider.get(this);
        eventBusRegistrar.register(this);
        controller = PlaybackControllerProvider.get(this);

        // Read once; this same object later receives the saved position when a drag ends.
        final OverlayPosition overlayPosition = OverlayPositionStore.get(this);


        // Before Android 6.0 the overlay permission is granted at install, so the runtime check
        // applies only from M on. In the denied case the service keeps running with no view, and
        // the view and button fields stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Logger.warn("Tried to launc head actions without having permissions to do it");
            Intent drawPermissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            // A Service is not an Activity context, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            drawPermissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(drawPermissionIntent);
        } else {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            final LayoutInflater layoutInflater = LayoutInflater.from(this);

            // No parent is passed because the view becomes the root of its own overlay window.
            actionView = layoutInflater.inflate(R.layout.window_actions, null);

            playButton = (ImageButton) actionView.findViewById(R.id.playButton);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.play();
                }
            });
            pauseButton = (ImageButton) actionView.findViewById(R.id.pauseButton);
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.pause();
                }
            });
            stopButton = (ImageButton) actionView.findViewById(R.id.stopButton);
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.stop();
                }
            });

            // Applies the current state before the window is shown; later changes arrive through
            // onEventMainThread.
            updateState(controller.getState());

            // FLAG_NOT_FOCUSABLE keeps key input going to the app underneath while the overlay
            // still receives touches.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
            // With TOP|START, x and y are offsets from the top-left corner, which matches the raw
            // screen coordinates used by the drag math.
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = overlayPosition.getX();
            params.y = overlayPosition.getY();

            // Drag offsets are measured from the touch-down point: if the window sits at (10, 20)
            // and the finger goes down at raw (100, 200) then moves to (130, 180), the window
            // moves to (40, 0).
            actionView.setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;
                private float touchX;
                private float touchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            initialX = params.x;
                            initialY = params.y;
                            touchX = event.getRawX();
                            touchY = event.getRawY();
                            return true;
                        case MotionEvent.ACTION_UP:
                            // The position is persisted once per gesture, on release, not on every
                            // move.
                            overlayPosition.save(params.x, params.y);
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            params.x = initialX + (int) (event.getRawX() - touchX);
                            params.y = initialY + (int) (event.getRawY() - touchY);
                            windowManager.updateViewLayout(v, params);
                            return true;
                        default:
                            // Other actions, such as a cancel, are left unhandled and nothing is
                            // saved.
                            return false;
                    }
                }
            });

            windowManager.addView(actionView, params);

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        eventBusRegistrar.unregister(this);

        if (playButton != null) playButton.setOnClickListener(null);
        if (pauseButton != null) pauseButton.setOnClickListener(null);
        if (stopButton != null) stopButton.setOnClickListener(null);

        if (actionView != null) {
            // actionView is non-null only when the window was added, so removeView runs only for a
            // view that was added.
            windowManager.removeView(actionView);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * Receives player state events while registered and forwards the new state to the button
     * logic.
     */
    public void onEventMainThread(PlayerStateEvent playerStateEvent) {
        updateState(playerStateEvent.state);
    }

    /**
     * Maps each state to the button flags; a null state, or a state not listed, leaves the buttons
     * unchanged.
     */
    private void updateState(PlayerState state) {
        if (state != null) {
            switch (state) {
                case NOT_READY:
                    setButtonsState(false, false, false, true);
                    break;
                case STOPPED:
                    setButtonsState(true, false, false, true);
                    break;
                case RUNNING:
                    setButtonsState(false, true, true, false);
                    break;
                case PAUSED:
                    setButtonsState(true, false, true, true);
                    break;
            }
        }
    }

    /**
     * showPlay makes play and pause share one slot: exactly one is visible. For RUNNING, (false,
     * true, true, false) hides play and shows pause, with pause and stop enabled.
     */
    private void setButtonsState(boolean canPlay, boolean canPause, boolean canStop, boolean showPlay) {
        // The buttons are null when onCreate took the permission branch, so calls then do nothing.
        if (playButton != null) {
            playButton.setEnabled(canPlay);
            pauseButton.setEnabled(canPause);
            stopButton.setEnabled(canStop);
            playButton.setVisibility(showPlay ? View.VISIBLE : View.GONE);
            pauseButton.setVisibility(showPlay ? View.GONE : View.VISIBLE);
        }
    }

}
