/*
 * Binds the mock-settings configuration screen. An inflate call builds the layout, then bind looks
 * up the ad view, the nested app bar, an intro text, three numbered steps and a final step, each
 * with titles, icons, dividers and buttons, and stores them in final fields. The app bar is bound
 * through AppBarLayoutBinding, so its toolbar check runs inside this bind. Lookups run in a fixed
 * order and the first absent id stops binding with a NullPointerException naming it, so a caller
 * either gets every view or none.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;

import com.google.android.gms.ads.AdView;

import fr.weldavo.elverix.R;

import androidx.viewbinding.ViewBindings;

/**
 * Instances are made only by bind, so every field is non-null once a caller holds one. The root
 * stays private and is reached through getRoot.
 */
public final class ConfigureMockSettingsActivityBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AdView adView;

  /**
   * Holds a nested binding, not a raw view, so the toolbar is reached as appBarLayout.toolbar.
   */
  @NonNull
  public final AppBarLayoutBinding appBarLayout;

  @NonNull
  public final AppCompatButton finalStepButtonStart;

  @NonNull
  public final View finalStepDivider;

  @NonNull
  public final ImageView finalStepIcon;

  @NonNull
  public final AppCompatTextView finalStepTitle;

  @NonNull
  public final AppCompatTextView introText;

  @NonNull
  public final AppCompatButton step1ButtonHelp;

  @NonNull
  public final AppCompatButton step1ButtonOpen;

  @NonNull
  public final AppCompatTextView step1Content;

  @NonNull
  public final View step1Divider;

  @NonNull
  public final ImageView step1Icon;

  @NonNull
  public final AppCompatTextView step1Title;

  @NonNull
  public final AppCompatButton step2ButtonHelp;

  @NonNull
  public final AppCompatButton step2ButtonOpen;

  @NonNull
  public final AppCompatTextView step2Content;

  @NonNull
  public final View step2Divider;

  @NonNull
  public final ImageView step2Icon;

  @NonNull
  public final AppCompatTextView step2Title;

  @NonNull
  public final AppCompatButton step3ButtonOpen;

  @NonNull
  public final AppCompatTextView step3Content;

  @NonNull
  public final View step3Divider;

  /**
   * A ConstraintLayout Group draws nothing itself; it controls the visibility of the views it
   * references together.
   */
  @NonNull
  public final Group step3Group;

  @NonNull
  public final ImageView step3Icon;

  @NonNull
  public final AppCompatTextView step3Title;

  /**
   * Only stores references and checks nothing, leaving every null check to bind.
   */
  private ConfigureMockSettingsActivityBinding(@NonNull LinearLayout rootView,
      @NonNull AdView adView, @NonNull AppBarLayoutBinding appBarLayout,
      @NonNull AppCompatButton finalStepButtonStart, @NonNull View finalStepDivider,
      @NonNull ImageView finalStepIcon, @NonNull AppCompatTextView finalStepTitle,
      @NonNull AppCompatTextView introText, @NonNull AppCompatButton step1ButtonHelp,
      @NonNull AppCompatButton step1ButtonOpen, @NonNull AppCompatTextView step1Content,
      @NonNull View step1Divider, @NonNull ImageView step1Icon,
      @NonNull AppCompatTextView step1Title, @NonNull AppCompatButton step2ButtonHelp,
      @NonNull AppCompatButton step2ButtonOpen, @NonNull AppCompatTextView step2Content,
      @NonNull View step2Divider, @NonNull ImageView step2Icon,
      @NonNull AppCompatTextView step2Title, @NonNull AppCompatButton step3ButtonOpen,
      @NonNull AppCompatTextView step3Content, @NonNull View step3Divider,
      @NonNull Group step3Group, @NonNull ImageView step3Icon,
      @NonNull AppCompatTextView step3Title) {
    this.rootView = rootView;
    this.adView = adView;
    this.appBarLayout = appBarLayout;
    this.finalStepButtonStart = finalStepButtonStart;
    this.finalStepDivider = finalStepDivider;
    this.finalStepIcon = finalStepIcon;
    this.finalStepTitle = finalStepTitle;
    this.introText = introText;
    this.step1ButtonHelp = step1ButtonHelp;
    this.step1ButtonOpen = step1ButtonOpen;
    this.step1Content = step1Content;
    this.step1Divider = step1Divider;
    this.step1Icon = step1Icon;
    this.step1Title = step1Title;
    this.step2ButtonHelp = step2ButtonHelp;
    this.step2ButtonOpen = step2ButtonOpen;
    this.step2Content = step2Content;
    this.step2Divider = step2Divider;
    this.step2Icon = step2Icon;
    this.step2Title = step2Title;
    this.step3ButtonOpen = step3ButtonOpen;
    this.step3Content = step3Content;
    this.step3Divider = step3Divider;
    this.step3Group = step3Group;
    this.step3Icon = step3Icon;
    this.step3Title = step3Title;
  }

  /**
   * Returns the LinearLayout the layout was inflated into, the one view that carries all the
   * others.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfigureMockSettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfigureMockSettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives the root fitting layout params and
    // returns the root rather than the parent. Attaching is then done by hand, so attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.configure_mock_settings_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfigureMockSettingsActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out of this labelled block skips the return and falls through to the throw below,
    // with id still holding the last id tried.
    missingId: {
      id = R.id.adView;
      // findChildViewById returns a type inferred from the declared variable. A view of a
      // different class under this id therefore fails with ClassCastException at this assignment,
      // not with the missing-view error.
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      // Kept as a plain View because it is handed to AppBarLayoutBinding.bind, which does its own
      // cast and toolbar lookup.
      View appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }
      // If the app bar lacks its toolbar, the exception comes from AppBarLayoutBinding.bind and
      // names the toolbar id, not appBarLayout. It escapes this block without reaching the throw
      // below.
      AppBarLayoutBinding binding_appBarLayout = AppBarLayoutBinding.bind(appBarLayout);

      id = R.id.finalStepButtonStart;
      AppCompatButton finalStepButtonStart = ViewBindings.findChildViewById(rootView, id);
      if (finalStepButtonStart == null) {
        break missingId;
      }

      // Dividers are typed as plain View, so any view class under these ids passes the lookup.
      id = R.id.finalStepDivider;
      View finalStepDivider = ViewBindings.findChildViewById(rootView, id);
      if (finalStepDivider == null) {
        break missingId;
      }

      id = R.id.finalStepIcon;
      ImageView finalStepIcon = ViewBindings.findChildViewById(rootView, id);
      if (finalStepIcon == null) {
        break missingId;
      }

      id = R.id.finalStepTitle;
      AppCompatTextView finalStepTitle = ViewBindings.findChildViewById(rootView, id);
      if (finalStepTitle == null) {
        break missingId;
      }

      id = R.id.introText;
      AppCompatTextView introText = ViewBindings.findChildViewById(rootView, id);
      if (introText == null) {
        break missingId;
      }

      id = R.id.step1ButtonHelp;
      AppCompatButton step1ButtonHelp = ViewBindings.findChildViewById(rootView, id);
      if (step1ButtonHelp == null) {
        break missingId;
      }

      id = R.id.step1ButtonOpen;
      AppCompatButton step1ButtonOpen = ViewBindings.findChildViewById(rootView, id);
      if (step1ButtonOpen == null) {
        break missingId;
      }

      id = R.id.step1Content;
      AppCompatTextView step1Content = ViewBindings.findChildViewById(rootView, id);
      if (step1Content == null) {
        break missingId;
      }

      id = R.id.step1Divider;
      View step1Divider = ViewBindings.findChildViewById(rootView, id);
      if (step1Divider == null) {
        break missingId;
      }

      id = R.id.step1Icon;
      ImageView step1Icon = ViewBindings.findChildViewById(rootView, id);
      if (step1Icon == null) {
        break missingId;
      }

      id = R.id.step1Title;
      AppCompatTextView step1Title = ViewBindings.findChildViewById(rootView, id);
      if (step1Title == null) {
        break missingId;
      }

      id = R.id.step2ButtonHelp;
      AppCompatButton step2ButtonHelp = ViewBindings.findChildViewById(rootView, id);
      if (step2ButtonHelp == null) {
        break missingId;
      }

      id = R.id.step2ButtonOpen;
      AppCompatButton step2ButtonOpen = ViewBindings.findChildViewById(rootView, id);
      if (step2ButtonOpen == null) {
        break missingId;
      }

      id = R.id.step2Content;
      AppCompatTextView step2Content = ViewBindings.findChildViewById(rootView, id);
      if (step2Content == null) {
        break missingId;
      }

      id = R.id.step2Divider;
      View step2Divider = ViewBindings.findChildViewById(rootView, id);
      if (step2Divider == null) {
        break missingId;
      }

      id = R.id.step2Icon;
      ImageView step2Icon = ViewBindings.findChildViewById(rootView, id);
      if (step2Icon == null) {
        break missingId;
      }

      id = R.id.step2Title;
      AppCompatTextView step2Title = ViewBindings.findChildViewById(rootView, id);
      if (step2Title == null) {
        break missingId;
      }

      // Step 3 differs from steps 1 and 2: it has an open button but no help button, and it adds a
      // Group.
      id = R.id.step3ButtonOpen;
      AppCompatButton step3ButtonOpen = ViewBindings.findChildViewById(rootView, id);
      if (step3ButtonOpen == null) {
        break missingId;
      }

      id = R.id.step3Content;
      AppCompatTextView step3Content = ViewBindings.findChildViewById(rootView, id);
      if (step3Content == null) {
        break missingId;
      }

      id = R.id.step3Divider;
      View step3Divider = ViewBindings.findChildViewById(rootView, id);
      if (step3Divider == null) {
        break missingId;
      }

      // The Group is found by id like any view, so it must exist in the hierarchy or binding stops
      // here.
      id = R.id.step3Group;
      Group step3Group = ViewBindings.findChildViewById(rootView, id);
      if (step3Group == null) {
        break missingId;
      }

      id = R.id.step3Icon;
      ImageView step3Icon = ViewBindings.findChildViewById(rootView, id);
      if (step3Icon == null) {
        break missingId;
      }

      id = R.id.step3Title;
      AppCompatTextView step3Title = ViewBindings.findChildViewById(rootView, id);
      if (step3Title == null) {
        break missingId;
      }

      // Reached only after every check has passed, so all arguments are non-null. The cast assumes
      // a LinearLayout top view.
      return new ConfigureMockSettingsActivityBinding((LinearLayout) rootView, adView,
          binding_appBarLayout, finalStepButtonStart, finalStepDivider, finalStepIcon,
          finalStepTitle, introText, step1ButtonHelp, step1ButtonOpen, step1Content, step1Divider,
          step1Icon, step1Title, step2ButtonHelp, step2ButtonOpen, step2Content, step2Divider,
          step2Icon, step2Title, step3ButtonOpen, step3Content, step3Divider, step3Group, step3Icon,
          step3Title);
    }
    // Order decides the message. If finalStepIcon and step2Icon are both absent, binding stops at
    // finalStepIcon and only that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
