// Stand-in for androidx.preference.PreferenceInflater (preference): builds a preference hierarchy from an XML resource.
package androidx.preference;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A tag is a class name, fully qualified or in androidx.preference (PreferenceScreen, Preference,
 * ListPreference...), built with its (Context, AttributeSet) constructor. An {@code <intent>}
 * child becomes its parent's intent; {@code <extra>} children are skipped.
 */
final class PreferenceInflater {
    private PreferenceInflater() {
    }

    static PreferenceScreen inflate(Context context, int xmlResId) {
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                // skip to the root tag
            }
            if (type != XmlPullParser.START_TAG) {
                throw new InflateException(parser.getPositionDescription() + ": no start tag found");
            }
            Preference root = create(context, parser, attrs);
            if (!(root instanceof PreferenceScreen)) {
                throw new InflateException(parser.getPositionDescription() + ": the root must be a PreferenceScreen");
            }
            inflateChildren(context, parser, attrs, root);
            return (PreferenceScreen) root;
        } catch (XmlPullParserException | IOException e) {
            throw new InflateException(parser.getPositionDescription() + ": " + e.getMessage(), e);
        } finally {
            parser.close();
        }
    }

    private static void inflateChildren(Context context, XmlResourceParser parser, AttributeSet attrs, Preference parent)
            throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("intent".equals(name)) {
                parent.setIntent(Intent.parseIntent(context.getResources(), parser, attrs));
            } else if ("extra".equals(name)) {
                // An extra tag is dropped with its nested tags; the library parses it into the
                // parent preference's extras bundle.
                skip(parser);
            } else if (parent instanceof PreferenceGroup) {
                Preference child = create(context, parser, attrs);
                ((PreferenceGroup) parent).addPreference(child);
                inflateChildren(context, parser, attrs, child);
            } else {
                throw new InflateException(parser.getPositionDescription() + ": " + name + " inside a preference that is no group");
            }
        }
    }

    private static void skip(XmlResourceParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            // nested tags of the skipped one
        }
    }

    private static Preference create(Context context, XmlResourceParser parser, AttributeSet attrs) {
        String name = parser.getName();
        String className = name.indexOf('.') >= 0 ? name : "androidx.preference." + name;
        try {
            Class<? extends Preference> type = Class.forName(className, true, context.getClassLoader())
                    .asSubclass(Preference.class);
            return type.getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new InflateException(parser.getPositionDescription() + ": error inflating class " + className, e);
        }
    }
}
