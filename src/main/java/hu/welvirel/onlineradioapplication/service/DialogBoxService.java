/*
 * Builds and shows one modal popup dialog over the current activity's content, with variants for
 * plain messages, a subscription choice and a lottery sign-up form. Each show method first closes
 * any earlier dialog and inflates the shared dialog_box layout. It can inflate an extra layout
 * into the stub, then measures the view and hands it to refreshDialogPos, which sizes, places and
 * dims the popup and runs again one millisecond later. The popup, its view and the host view group
 * live in fields of the singleton, so closeDialogBox always acts on the latest dialog. The two
 * short showDialog overloads also arm a thirty-second auto-close held in timeHandler.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.util.Callback;
import hu.welvirel.onlineradioapplication.util.Util;

import java.util.Map;

public class DialogBoxService {
    /**
     * Created eagerly when the class loads; every caller shares this one instance and therefore
     * one popup at a time.
     */
    private static final DialogBoxService instance = new DialogBoxService();
    /**
     * popup, view and viewGroup are overwritten by each show call; view is the inflated dialog_box
     * root and viewGroup is the anchor whose size drives the popup size.
     */
    PopupWindow popup;
    NetworkManager networkManager ;
    /**
     * Non-null only while an auto-close is pending; closeDialogBox and closeTimedDialogBox cancel
     * it and reset it to null.
     */
    Handler timeHandler;
    View view;
    ViewGroup viewGroup;

    private DialogBoxService(){}

    public static DialogBoxService getInstance() {
        return instance;
    }

    /**
     * Plain dialog with no price map and no cancel button; the timer is armed only after the popup
     * has been shown, so the thirty seconds count from display.
     */
    public  void showDialog(Activity actActivity, String title, String message, String okBtnTxt, int layoutId, Callback<Integer> onOkBtnOnClick){
        showDialog(actActivity, title, message, okBtnTxt, layoutId,onOkBtnOnClick,null,null);
        setTimer();
    }

    /**
     * Like the overload above, but with a second button labelled cancelBtnTxt whose only action is
     * to close.
     */
    public  void showDialog(Activity actActivity, String title, String message, String okBtnTxt, int layoutId, Callback<Integer> onOkBtnOnClick,String cancelBtnTxt){
        showDialog(actActivity, title, message, okBtnTxt, layoutId,onOkBtnOnClick,null,cancelBtnTxt);
        setTimer();
    }

    /**
     * Arms no timer, so the dialog stays until a button closes it; priceMap must be non-null when
     * layoutId is the subscription layout.
     */
    public  void showNoAutoCloseDialog(Activity actActivity, String title, String message, String okBtnTxt, int layoutId, Callback<Integer> onOkBtnOnClick, Map<String,String> priceMap){
        showDialog(actActivity, title, message, okBtnTxt, layoutId,onOkBtnOnClick,priceMap,null);
    }

    public void showLotteryDialog(Activity actActivity, String title, String message, String okBtnTxt, String renewBtnTxt, LotteryCallback callback) {
        closeDialogBox();
        final int layoutId = R.layout.dialog_box;

        LayoutInflater layoutInflater = (LayoutInflater) actActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        view = layoutInflater.inflate(layoutId, null);
        ViewGroup showView = actActivity.findViewById(android.R.id.content);
        // The first child of the activity's content frame is used both as the popup anchor and as
        // the source of its width and height.
        viewGroup =  (ViewGroup)showView.getChildAt(0);

        ((TextView) view.findViewById(R.id.dialogTitle)).setText(title);

        TextView subTitle = view.findViewById(R.id.dialogSubtitle);
        // Text goes through Html.fromHtml only when it contains a font tag, an anchor or a br tag.
        // "Hi<br>there" is rendered as HTML; "a < b" is set as plain text. For anchors,
        // auto-linking is switched off and LinkMovementMethod makes the links clickable.
        if (message != null && (message.indexOf("<font") > -1 || message.indexOf("<a ") > -1 || message.indexOf("<br>") > -1)) {
            if(message.indexOf("<a ") > -1){
                subTitle.setAutoLinkMask(0);
                subTitle.setText(Html.fromHtml(message));
                subTitle.setMovementMethod(LinkMovementMethod.getInstance());
            }else{
                subTitle.setText(Html.fromHtml(message));
            }
        }else{
            subTitle.setText(message);
        }

        ViewStub viewStub = view.findViewById(R.id.layout_stub);
        viewStub.setLayoutResource(R.layout.lottery_view);
        View inflated = viewStub.inflate();

        // Must run before bindLotteryFields, which reads localized text through networkManager.
        setNetworkManager(actActivity);
        bindLotteryFields(callback,inflated);

        // Measuring with UNSPECIFIED specs gives the natural content height, which
        // refreshDialogPos reads from dialog_box_inner_cont before the popup has had a layout
        // pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        popup = new PopupWindow(actActivity);
        popup.setContentView(view);
        popup.setElevation(10);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        // A failure of this first placement is ignored; the delayed pass below tries again.
        try{
            refreshDialogPos(true,false,actActivity);
        }catch (Exception ignore){}

        Button okBtn = this.view.findViewById(R.id.dialogOkBtn);
        okBtn.setText(okBtnTxt);

        // The optional second button closes the dialog and reports onLotterySkipped; without it,
        // only the OK button and close icon remain.
        if(renewBtnTxt != null){
            Button cancel = this.view.findViewById(R.id.dialogCloseBtn);
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(renewBtnTxt);
            cancel.setOnClickListener(v -> {
                closeDialogBox();
                callback.onLotterySkipped();
            });
        }

        // The close icon only dismisses the popup; neither callback method is called.
        bindCloseEvent(callback);

        // The runnable goes to the current thread's looper, so the second sizing runs after the
        // current message has finished; its errors are reported through sendLogToAdmin instead of
        // being dropped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    refreshDialogPos(true,false,actActivity);
                }catch (Exception e){
                    NetworkManager.getInstance().sendLogToAdmin(e);
                }
            }
        }, 1);
    }

    private void bindLotteryFields(LotteryCallback callback, View inflated) {
        Button okBtn = this.view.findViewById(R.id.dialogOkBtn);

        EditText emailAddress = inflated.findViewById(R.id.lottery_input_layout);
        CheckBox termsCheckBox = inflated.findViewById(R.id.lottery_terms_checkbox);
        TextView termsText = inflated.findViewById(R.id.lottery_terms_text);
        termsText.setOnClickListener(view ->  {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://radio.example/public/hw/jatekszabaly.docx"));
            inflated.getContext().startActivity(browserIntent);
        });
        termsText.setText(networkManager.getLocalized("app-lottery-terms"));
        // Nothing happens unless callback is non-null and the form validates. On success the order
        // is: close, notify onLotterySent, then send the email text through networkManager.
        okBtn.setOnClickListener(view ->  {
            if(callback != null){
                if(validateLotteryForm(termsCheckBox,emailAddress)){
                    closeDialogBox();
                    callback.onLotterySent();
                    networkManager.sendEmail("# email: Nyeremenyjatek#"+emailAddress.getText().toString());
                }
            }
        });
        termsText.setPaintFlags(termsText.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Clears earlier markers first, then runs both checks without short-circuiting so both fields
     * are flagged at once. Example: an empty address and an unticked box set an error on the
     * field, tint the box red and return false.
     */
    private boolean validateLotteryForm(CheckBox termsCheckBox,EditText emailAddress) {
        boolean isValidated = true;
        emailAddress.setError(null);
        termsCheckBox.setButtonTintList(ContextCompat.getColorStateList(termsCheckBox.getContext(),R.color.unselectedColor));
        if(!Util.NotNullOrEmpty(emailAddress.getText().toString()) || !(Util.validateEmail(emailAddress))){
            // Any non-null error, even an empty one, marks the field.
            emailAddress.setError("");

            isValidated = false;
        }
        if(!termsCheckBox.isChecked()){
            termsCheckBox.setButtonTintList(ContextCompat.getColorStateList(termsCheckBox.getContext(),R.color.red));

            isValidated = false;
        }
        return  isValidated;
    }

    /**
     * General builder used by the other show overloads. noAutoRefresh stays false here, so
     * refreshDialogPos shrinks the popup to its content straight away.
     */
    public  void showDialog(Activity actActivity, String title, String message, String okBtnTxt, int layoutId, Callback<Integer> onOkBtnOnClick, Map priceMap,String cancelBtnTxt){
        closeDialogBox();
        boolean noAutoRefresh = false;
        LayoutInflater layoutInflater = (LayoutInflater) actActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        view = layoutInflater.inflate(R.layout.dialog_box, null);
        ViewGroup showView = actActivity.findViewById(android.R.id.content);
        viewGroup =  (ViewGroup)showView.getChildAt(0);

        ((TextView) view.findViewById(R.id.dialogTitle)).setText(title);

        TextView subTitle = view.findViewById(R.id.dialogSubtitle);
        if (message != null && (message.indexOf("<font") > -1|| message.indexOf("<a ") > -1 || message.indexOf("<br>") > -1)) {
            if(message.indexOf("<a ") > -1){
                subTitle.setAutoLinkMask(0);
                subTitle.setText(Html.fromHtml(message));
                subTitle.setMovementMethod(LinkMovementMethod.getInstance());
            }else{
                subTitle.setText(Html.fromHtml(message));
            }
        }else{
            subTitle.setText(message);
        }

        // A layoutId of zero or less leaves the stub uninflated, giving a title, message and
        // buttons only.
        if(layoutId > 0){
            ViewStub viewStub = view.findViewById(R.id.layout_stub);
            viewStub.setLayoutResource(layoutId);
            View inflated = viewStub.inflate();
            setNetworkManager(actActivity);
            if(layoutId == R.layout.dialog_box_subscription_radios){
                // For the subscription layout the plain or HTML message set above is replaced by
                // the check-mark decorated version.
                subTitle.setText(createDecoratedSpan(actActivity,message));
                TextView privacyText = inflated.findViewById(R.id.privacyText);
                // The localized terms text carries {privacy-link} and {term-link} placeholders,
                // filled from the cached app config before HTML parsing so the links become
                // clickable.
                privacyText.setText(Html.fromHtml(networkManager.getLocalized("user-login-aszf")
                        .replace("{privacy-link}",networkManager.getAppConfigFromCache().getPrivacyPolicy())
                        .replace("{term-link}",networkManager.getAppConfigFromCache().getTermsOfUse())));
                privacyText.setClickable(true);
                privacyText.setMovementMethod(LinkMovementMethod.getInstance());
                RadioButton oneMonthSubscription = inflated.findViewById(R.id.one_month_subscription);
                // Label is the localized plan name, a line break, the price, "/" and the localized
                // unit; a missing key in priceMap shows up as the text "null".
                oneMonthSubscription.setText(networkManager.getLocalized("app-subscription-one-month")+"\r\n"+priceMap.get("one_month_subscription")+"/"+networkManager.getLocalized("app-month"));
                RadioButton oneYearSubscription = inflated.findViewById(R.id.one_year_subscription);
                oneYearSubscription.setText(networkManager.getLocalized("app-subscription-one-year")+"\r\n"+priceMap.get("one_year_subscription")+"/"+networkManager.getLocalized("app-year"));
            }
        }

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        popup = new PopupWindow(actActivity);
        popup.setContentView(view);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        try{
            refreshDialogPos(true,noAutoRefresh,actActivity);
        }catch (Exception ignore){}

        Button okBtn = this.view.findViewById(R.id.dialogOkBtn);
        okBtn.setText(okBtnTxt);
        // With a cancel button, OK is bound with noAutoRefresh true, so a null callback makes OK
        // do nothing. Without one, a null callback makes OK close the dialog.
        if(cancelBtnTxt != null){
            Button cancel = this.view.findViewById(R.id.dialogCloseBtn);
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(cancelBtnTxt);
            bindOkBtn(onOkBtnOnClick,true);
            bindCancelBtn();

        }else{
            bindOkBtn(onOkBtnOnClick,noAutoRefresh);
        }

        bindCloseEvent();

        // Unlike the lottery variant, this second pass is not wrapped in a try, so an exception
        // here is thrown on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                refreshDialogPos(true,false,actActivity);
            }
        }, 1);
    }

    /**
     * Each check mark is wrapped in b tags so Html.fromHtml turns it into a StyleSpan. Each
     * StyleSpan range is then covered by an ImageSpan of the check_solid drawable. Any bold text
     * already in the message gets the image too.
     */
    private SpannableString createDecoratedSpan(Context context,String message) {
        Spanned notAdMessage = Html.fromHtml(message.replace("✔","<b>✔</b>"));
        SpannableString sp = new SpannableString(notAdMessage);
        Drawable check = ResourcesCompat.getDrawable(context.getResources(), R.drawable.check_solid,null);
        // ImageSpan draws at the drawable's bounds, so without these 40 by 40 pixel bounds the
        // image would have no size.
        check.setBounds(0,0,40,40);
        StyleSpan[] styleSpans = sp.getSpans(0, sp.length(), StyleSpan.class);
        for (StyleSpan span : styleSpans) {
            int start = sp.getSpanStart(span);
            int end = sp.getSpanEnd(span);
            sp.setSpan(new ImageSpan(check, ImageSpan.ALIGN_BASELINE), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            Log.d("Found", "<b>✔</b>");
        }
        return sp;
    }

    protected void bindOkBtn(Callback<Integer> onOkBtnOnClick,Boolean noAutoRefresh) {
        Button okBtn = this.view.findViewById(R.id.dialogOkBtn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The group is looked up on each click so the current selection is sent; layouts
                // without subscription_radios pass 0, and a group with nothing checked passes -1.
                RadioGroup radioGroup = DialogBoxService.this.view.findViewById(R.id.subscription_radios);
                if(onOkBtnOnClick!=null ){
                    if(radioGroup == null){
                        onOkBtnOnClick.handle(0);
                    }else{
                        onOkBtnOnClick.handle(radioGroup.getCheckedRadioButtonId());
                    }
                }else if(noAutoRefresh==false){

                    // The dialog only closes here when there is no callback; with a callback,
                    // closing is left to the callback.
                    closeDialogBox();

                }


            }
        });
    }

    protected void bindCancelBtn() {
        Button cancelBtn = this.view.findViewById(R.id.dialogCloseBtn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    closeDialogBox();

            }
        });
    }

    /**
     * Close icon handler for the general dialogs; it only dismisses.
     */
    protected void bindCloseEvent() {
        ImageButton closeBtn = this.view.findViewById(R.id.dialogClose);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialogBox();
            }
        });
    }

    protected void bindCloseEvent(LotteryCallback callback) {
        ImageButton closeBtn = this.view.findViewById(R.id.dialogClose);

        closeBtn.setOnClickListener(view -> closeDialogBox());
    }

    public  void refreshDialogPos(Boolean fromTimer,Boolean noAutoRefresh,Activity activity){
        // Runs only while the dialog and anchor exist, the activity is alive, and the popup is
        // showing or the call comes from a show path.
        if (viewGroup != null && view != null && (popup.isShowing() || fromTimer)
                && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

            // Height is the anchor height minus 100, reduced to the content height plus 100 when
            // that is smaller. Example: anchor 1800 gives 1700; content 900 gives 1000, which is
            // smaller, so the popup is 1000 high.
            int innerH = viewGroup.getHeight() - 100;
            int dialogH = view.findViewById(R.id.dialog_box_inner_cont).getMeasuredHeight() + 100;

            if(dialogH < innerH && !noAutoRefresh){
                innerH = dialogH;
            }

            // Width is always the anchor width minus 50, whatever the content.
            popup.setWidth(viewGroup.getWidth() - 50);
            popup.setHeight(innerH);
            popup.setBackgroundDrawable(null);

            popup.showAtLocation(viewGroup, Gravity.CENTER_HORIZONTAL, 0, 0);
            // Called after showAtLocation, once the popup's window exists for its layout params to
            // be changed.
            dimBehind(popup);
            popup.update( viewGroup.getWidth() - 50, innerH);

            // With noAutoRefresh the popup first shows at the full available height, then 100 ms
            // later this method runs again with noAutoRefresh false and shrinks it to the content.
            if(noAutoRefresh==true){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshDialogPos(fromTimer,false,activity);
                    }
                }, 100);
            }
        }
    }

    /**
     * Adds FLAG_DIM_BEHIND with a dim amount of 0.3 to the popup's window parameters and pushes
     * them through the WindowManager, darkening the activity behind.
     */
    public  static void dimBehind(PopupWindow popupWindow) {
        View container = popupWindow.getContentView().getRootView();
        Context context = popupWindow.getContentView().getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.3f;
        wm.updateViewLayout(container, p);
    }

    /**
     * Cancels any pending auto-close first, so an old timer cannot close a dialog shown later; the
     * popup field keeps its reference after dismissal.
     */
    public  void closeDialogBox(){
        if(timeHandler!=null){
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;
        }
        if(popup!=null){
            popup.dismiss();
        }
    }

    /**
     * Acts only while an auto-close is pending; dialogs shown without a timer, or whose timer has
     * already fired, are left alone.
     */
    public  void closeTimedDialogBox(){
        if(timeHandler!=null){
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;
        }else{
            return;
        }

        if(popup!=null){
            popup.dismiss();
        }
    }

    /**
     * Set once, from the first activity passed in; later calls keep that instance.
     */
    protected void setNetworkManager(Activity activity) {
        if (networkManager == null) {
            networkManager = NetworkManager_.getInstance_(activity);
        }
    }
    /**
     * Lottery outcomes: onLotterySent after a valid submit, onLotterySkipped from the second
     * button.
     */
    public interface LotteryCallback {
        void onLotterySent();

        void onLotterySkipped();
    }

    /**
     * Each show path calls closeDialogBox first, so an earlier timer has already been cancelled
     * when this one replaces timeHandler.
     */
    private void setTimer() {

        // Closes the dialog automatically if it is still showing
        timeHandler = new Handler();

        timeHandler.postDelayed(() -> {
            if(popup!=null && popup.isShowing()) {
                closeDialogBox();
            }
        }, 30000); //30 seconds
    }


}
