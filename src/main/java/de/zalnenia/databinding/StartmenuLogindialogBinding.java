/*
 * Wraps the startmenu_logindialog layout in a holder exposing its root RelativeLayout and 33 typed
 * child references: text fields, buttons, banners, images, progress views and a
 * MultiLineBubbleTableLoginDialog. The inflate overloads create the view tree and pass it to bind.
 * bind fills the references one by one in the order the fields are declared and stops at the first
 * id that has no matching child. The holder is immutable once built, so a caller that needs a
 * fresh set of views must inflate or bind again. Every field is non-null in any holder returned,
 * because bind throws instead of leaving a gap.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTableLoginDialog;

public final class StartmenuLogindialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton confirmNameBtn;

  @NonNull
  public final TextView createAccount;

  /**
   * Same object as rootView: bind fills it by casting the root, not by an id lookup.
   */
  @NonNull
  public final RelativeLayout dialogBackground;

  @NonNull
  public final EditText displayName;

  @NonNull
  public final TextView displayNameDescription;

  @NonNull
  public final RelativeLayout displayNameLayout;

  @NonNull
  public final TextView egymWarning;

  @NonNull
  public final TextView emailInstruction;

  @NonNull
  public final ImageButton exitButton;

  @NonNull
  public final ImageView headerIcon;

  /**
   * Typed as a RelativeLayout despite its name, because that is the type bind assigns to it.
   */
  @NonNull
  public final RelativeLayout linearLayout5;

  @NonNull
  public final RelativeLayout loadingLayout;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final ConstraintLayout loginBanner;

  @NonNull
  public final ImageView loginBarImage;

  @NonNull
  public final ImageButton loginBtn;

  @NonNull
  public final TextView loginInBarText;

  @NonNull
  public final TextView loginInBarTextSmall;

  @NonNull
  public final ImageButton loginWeiterBtn;

  /**
   * A custom view type from the frontend.custumviews package. The lookup in bind casts to this
   * exact type, so a view of another class under this id fails with ClassCastException.
   */
  @NonNull
  public final MultiLineBubbleTableLoginDialog multiLineBubbleTable1;

  @NonNull
  public final EditText password;

  @NonNull
  public final TextView passwordInstruction;

  @NonNull
  public final RelativeLayout passwordLayout;

  @NonNull
  public final TextView resetPassword;

  @NonNull
  public final ScrollView scrollview;

  @NonNull
  public final ConstraintLayout signUpBanner;

  @NonNull
  public final ImageView signUpBarImage;

  @NonNull
  public final TextView signUpInBarText;

  @NonNull
  public final TextView signUpInBarTextSmall;

  @NonNull
  public final ProgressBar spinner;

  /**
   * The only plain Button among the references. confirmNameBtn, exitButton, loginBtn and
   * loginWeiterBtn are all ImageButton.
   */
  @NonNull
  public final Button toggleUserTypeBtn;

  @NonNull
  public final EditText userName;

  @NonNull
  public final RelativeLayout userNameLayout;

  /**
   * Only stores references and performs no checks. The non-null guarantee therefore rests on bind,
   * the sole caller.
   */
  private StartmenuLogindialogBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton confirmNameBtn, @NonNull TextView createAccount,
      @NonNull RelativeLayout dialogBackground, @NonNull EditText displayName,
      @NonNull TextView displayNameDescription, @NonNull RelativeLayout displayNameLayout,
      @NonNull TextView egymWarning, @NonNull TextView emailInstruction,
      @NonNull ImageButton exitButton, @NonNull ImageView headerIcon,
      @NonNull RelativeLayout linearLayout5, @NonNull RelativeLayout loadingLayout,
      @NonNull TextView loadingText, @NonNull ConstraintLayout loginBanner,
      @NonNull ImageView loginBarImage, @NonNull ImageButton loginBtn,
      @NonNull TextView loginInBarText, @NonNull TextView loginInBarTextSmall,
      @NonNull ImageButton loginWeiterBtn,
      @NonNull MultiLineBubbleTableLoginDialog multiLineBubbleTable1, @NonNull EditText password,
      @NonNull TextView passwordInstruction, @NonNull RelativeLayout passwordLayout,
      @NonNull TextView resetPassword, @NonNull ScrollView scrollview,
      @NonNull ConstraintLayout signUpBanner, @NonNull ImageView signUpBarImage,
      @NonNull TextView signUpInBarText, @NonNull TextView signUpInBarTextSmall,
      @NonNull ProgressBar spinner, @NonNull Button toggleUserTypeBtn, @NonNull EditText userName,
      @NonNull RelativeLayout userNameLayout) {
    this.rootView = rootView;
    this.confirmNameBtn = confirmNameBtn;
    this.createAccount = createAccount;
    this.dialogBackground = dialogBackground;
    this.displayName = displayName;
    this.displayNameDescription = displayNameDescription;
    this.displayNameLayout = displayNameLayout;
    this.egymWarning = egymWarning;
    this.emailInstruction = emailInstruction;
    this.exitButton = exitButton;
    this.headerIcon = headerIcon;
    this.linearLayout5 = linearLayout5;
    this.loadingLayout = loadingLayout;
    this.loadingText = loadingText;
    this.loginBanner = loginBanner;
    this.loginBarImage = loginBarImage;
    this.loginBtn = loginBtn;
    this.loginInBarText = loginInBarText;
    this.loginInBarTextSmall = loginInBarTextSmall;
    this.loginWeiterBtn = loginWeiterBtn;
    this.multiLineBubbleTable1 = multiLineBubbleTable1;
    this.password = password;
    this.passwordInstruction = passwordInstruction;
    this.passwordLayout = passwordLayout;
    this.resetPassword = resetPassword;
    this.scrollview = scrollview;
    this.signUpBanner = signUpBanner;
    this.signUpBarImage = signUpBarImage;
    this.signUpInBarText = signUpInBarText;
    this.signUpInBarTextSmall = signUpInBarTextSmall;
    this.spinner = spinner;
    this.toggleUserTypeBtn = toggleUserTypeBtn;
    this.userName = userName;
    this.userNameLayout = userNameLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartmenuLogindialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflater has nothing to take layout parameters from, so the root keeps
    // only what the layout itself declares.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartmenuLogindialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout parameters but is told not to attach. The view is added
    // by hand afterwards, so bind always receives the inflated RelativeLayout and not the parent.
    View root = inflater.inflate(R.layout.startmenu_logindialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartmenuLogindialogBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; after a break it tells the throw which view was
    // missing.
    int id;
    // Each of the 32 lookups breaks out of this block on null. Reaching its end means every child
    // was found, and the method returns from inside the block.
    missingId: {
      id = R.id.confirmNameBtn;
      ImageButton confirmNameBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmNameBtn == null) {
        break missingId;
      }

      id = R.id.create_account;
      TextView createAccount = ViewBindings.findChildViewById(rootView, id);
      if (createAccount == null) {
        break missingId;
      }

      // This cast sits between the second and third lookups. If the root is not a RelativeLayout
      // but confirmNameBtn or create_account is missing, the caller sees the missing-view
      // NullPointerException. Only when both are present does the ClassCastException appear here.
      RelativeLayout dialogBackground = (RelativeLayout) rootView;

      id = R.id.displayName;
      EditText displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      id = R.id.displayNameDescription;
      TextView displayNameDescription = ViewBindings.findChildViewById(rootView, id);
      if (displayNameDescription == null) {
        break missingId;
      }

      id = R.id.displayNameLayout;
      RelativeLayout displayNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (displayNameLayout == null) {
        break missingId;
      }

      id = R.id.egym_warning;
      TextView egymWarning = ViewBindings.findChildViewById(rootView, id);
      if (egymWarning == null) {
        break missingId;
      }

      id = R.id.emailInstruction;
      TextView emailInstruction = ViewBindings.findChildViewById(rootView, id);
      if (emailInstruction == null) {
        break missingId;
      }

      id = R.id.exitButton;
      ImageButton exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.header_icon;
      ImageView headerIcon = ViewBindings.findChildViewById(rootView, id);
      if (headerIcon == null) {
        break missingId;
      }

      id = R.id.linearLayout5;
      RelativeLayout linearLayout5 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout5 == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      RelativeLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.loadingText;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.login_banner;
      ConstraintLayout loginBanner = ViewBindings.findChildViewById(rootView, id);
      if (loginBanner == null) {
        break missingId;
      }

      id = R.id.login_bar_image;
      ImageView loginBarImage = ViewBindings.findChildViewById(rootView, id);
      if (loginBarImage == null) {
        break missingId;
      }

      id = R.id.loginBtn;
      ImageButton loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.login_in_bar_text;
      TextView loginInBarText = ViewBindings.findChildViewById(rootView, id);
      if (loginInBarText == null) {
        break missingId;
      }

      id = R.id.login_in_bar_text_small;
      TextView loginInBarTextSmall = ViewBindings.findChildViewById(rootView, id);
      if (loginInBarTextSmall == null) {
        break missingId;
      }

      id = R.id.loginWeiterBtn;
      ImageButton loginWeiterBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginWeiterBtn == null) {
        break missingId;
      }

      id = R.id.multiLineBubbleTable1;
      // Assigning the result to this custom type decides the cast that findChildViewById performs,
      // so the id must resolve to that class or a subclass.
      MultiLineBubbleTableLoginDialog multiLineBubbleTable1 = ViewBindings.findChildViewById(rootView, id);
      if (multiLineBubbleTable1 == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.passwordInstruction;
      TextView passwordInstruction = ViewBindings.findChildViewById(rootView, id);
      if (passwordInstruction == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      RelativeLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.resetPassword;
      TextView resetPassword = ViewBindings.findChildViewById(rootView, id);
      if (resetPassword == null) {
        break missingId;
      }

      id = R.id.scrollview;
      ScrollView scrollview = ViewBindings.findChildViewById(rootView, id);
      if (scrollview == null) {
        break missingId;
      }

      id = R.id.sign_up_banner;
      ConstraintLayout signUpBanner = ViewBindings.findChildViewById(rootView, id);
      if (signUpBanner == null) {
        break missingId;
      }

      id = R.id.sign_up_bar_image;
      ImageView signUpBarImage = ViewBindings.findChildViewById(rootView, id);
      if (signUpBarImage == null) {
        break missingId;
      }

      id = R.id.sign_up_in_bar_text;
      TextView signUpInBarText = ViewBindings.findChildViewById(rootView, id);
      if (signUpInBarText == null) {
        break missingId;
      }

      id = R.id.sign_up_in_bar_text_small;
      TextView signUpInBarTextSmall = ViewBindings.findChildViewById(rootView, id);
      if (signUpInBarTextSmall == null) {
        break missingId;
      }

      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.toggle_user_type_btn;
      Button toggleUserTypeBtn = ViewBindings.findChildViewById(rootView, id);
      if (toggleUserTypeBtn == null) {
        break missingId;
      }

      id = R.id.userName;
      EditText userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.userNameLayout;
      RelativeLayout userNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (userNameLayout == null) {
        break missingId;
      }

      // Casts the root a second time for the rootView field. By this point the earlier cast to
      // dialogBackground has already succeeded, so this one cannot fail.
      return new StartmenuLogindialogBinding((RelativeLayout) rootView, confirmNameBtn,
          createAccount, dialogBackground, displayName, displayNameDescription, displayNameLayout,
          egymWarning, emailInstruction, exitButton, headerIcon, linearLayout5, loadingLayout,
          loadingText, loginBanner, loginBarImage, loginBtn, loginInBarText, loginInBarTextSmall,
          loginWeiterBtn, multiLineBubbleTable1, password, passwordInstruction, passwordLayout,
          resetPassword, scrollview, signUpBanner, signUpBarImage, signUpInBarText,
          signUpInBarTextSmall, spinner, toggleUserTypeBtn, userName, userNameLayout);
    }
    // getResourceName gives the full resource name in package:type/entry form. For example, a
    // missing password field produces a message ending in de.zalnenia:id/password.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
