// Stand-in for androidx.core.app.ShareCompat (core): IntentBuilder for an ACTION_SEND share intent and its chooser.
package androidx.core.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import java.util.ArrayList;

public final class ShareCompat {
    private ShareCompat() {
    }

    /**
     * Builds ACTION_SEND (ACTION_SEND_MULTIPLE for several streams); streams go in EXTRA_STREAM
     * and in the clip data, with read permission granted to the receiver.
     */
    public static class IntentBuilder {
        private final Context context;
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private final ArrayList<Uri> streams = new ArrayList<>();
        private CharSequence chooserTitle;

        public IntentBuilder(Context context) {
            this.context = context;
            // Only the androidx calling-package extra is set; the real builder also adds the
            // launching activity's component and copies of both extras under the older
            // support-library keys.
            intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }

        public static IntentBuilder from(Activity launchingActivity) {
            return new IntentBuilder(launchingActivity);
        }

        public IntentBuilder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        /** Replaces the streams with this one. */
        public IntentBuilder setStream(Uri streamUri) {
            streams.clear();
            if (streamUri != null) {
                streams.add(streamUri);
            }
            return this;
        }

        public IntentBuilder addStream(Uri streamUri) {
            streams.add(streamUri);
            return this;
        }

        public IntentBuilder setChooserTitle(CharSequence title) {
            chooserTitle = title;
            return this;
        }

        public IntentBuilder setChooserTitle(int resId) {
            return setChooserTitle(context.getText(resId));
        }

        public Intent getIntent() {
            intent.removeExtra(Intent.EXTRA_STREAM);
            intent.setClipData(null);
            if (streams.size() > 1) {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(streams));
            } else {
                intent.setAction(Intent.ACTION_SEND);
                if (!streams.isEmpty()) {
                    intent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
                }
            }
            if (!streams.isEmpty()) {
                ClipData clip = new ClipData(null, new String[] {intent.getType() != null ? intent.getType() : "*/*"}, new ClipData.Item(streams.get(0)));
                for (int i = 1; i < streams.size(); i++) {
                    clip.addItem(new ClipData.Item(streams.get(i)));
                }
                intent.setClipData(clip);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            return intent;
        }

        public Intent createChooserIntent() {
            return Intent.createChooser(getIntent(), chooserTitle);
        }
    }
}
