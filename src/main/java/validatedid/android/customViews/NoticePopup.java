/*
 * Shows a sequence of user notices in a popup and records the answers. Default-type notices are
 * all shown at once as one checklist. Each alternate-type notice gets its own single-choice radio
 * group, built from its choices. noticeIndex walks the sequence: a caller draws the current step
 * with updateView, checks it with isComplete, stores it with saveAnswer (which moves noticeIndex
 * on) and asks advance whether a step remains. Checklist results go into answered and radio picks
 * into selectedIndices; reset clears both so the same popup can be shown again, and showing or
 * dismissing it sets or clears AppState.signingComplete.
 */
package validatedid.android.customViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui.notice.UserNoticeAdapter;
import app.exception.LocalException;
import app.core.AppState;
import app.util.ScreenUtils;
import app.util.UserNoticeUtils;
import validatedid.android.DTOs.UserNoticeRadioButtonSingleChoiceDTO;
import validatedid.android.vidsignerdroid.R;

public class NoticePopup extends PopupWindow {

    /**
     * Checklist rows loaded by updateView; isComplete treats a row value of 0 as unanswered, and
     * saveAnswer treats only 1 as ticked.
     */
    private ArrayList<LabeledValue> notices;

    /**
     * One slot per alternate notice, filled in order through selectionIndex with the 1-based
     * position of the chosen radio button, or 0 if none was chosen.
     */
    private int[] selectedIndices;
    private ListView noticeList;
    /**
     * One flag per default notice, indexed by its row in the checklist.
     */
    private boolean[] answered;
    /**
     * True until updateView has loaded the checklist; advance only skips default-type steps once
     * it is false, and reset sets it back to true.
     */
    private boolean pendingSetup;
    private LinearLayout headerLayout, bottomLayout;

    private RadioGroup radioGroup;
    private Context context;
    private Activity activity;

    private Button okButton;

    /**
     * noticeIndex is the current step, choiceCount and checkCount are the totals of alternate and
     * default notices from UserNoticeUtils, and selectionIndex is the next free slot in
     * selectedIndices.
     */
    private int noticeIndex, choiceCount, checkCount, selectionIndex;


    public NoticePopup(LayoutInflater layoutInflater, Activity activity) throws LocalException
    {
        // Inflates the panel and sizes it full width at the notice panel height, with focusable
        // false.
        this(layoutInflater.inflate(R.layout.popup_usernotice_panel, null, false),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.getUserNoticePanelHeight(activity.getApplicationContext()), false);

        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.noticeIndex = 0;

        this.choiceCount = UserNoticeUtils.countAlternateNotices();
        this.checkCount = UserNoticeUtils.countDefaultNotices();
        this.selectionIndex = 0;

        // The counts must be set before initViews, because it sizes the answer arrays from them.
        initViews();
    }

    /**
     * Only sets the slide animation; the inflating constructor delegates here and then fills in
     * the activity, the counts and the views.
     */
    public NoticePopup(View contentView, int width, int height, boolean focusable)
    {
        super(contentView, width, height, focusable);

        setAnimationStyle(R.style.DialogSlideAnimation);
    }

    private void initViews()
    {
        headerLayout = getContentView().findViewById(R.id.llHeader);
        bottomLayout = getContentView().findViewById(R.id.llBottom);
        radioGroup = getContentView().findViewById(R.id.radiobutton_usernotice_panel);
        noticeList = getContentView().findViewById(R.id.lst_user_notice_checkbox_list);
        selectedIndices = new int[choiceCount];
        answered = new boolean[checkCount];
        pendingSetup = true;
        okButton = getContentView().findViewById(R.id.btnUserNoticeOk);
        applyColors();
    }

    /**
     * Applies the custom secondary colors to the header, the footer and the OK button when a
     * custom appearance is set. Any exception is swallowed, such as Color.parseColor failing on a
     * bad color string, and colors already applied before it stay as they are.
     */
    private void applyColors(){
        try {
            if (AppState.appearance != null && AppState.appearance.IsCustom) {
                headerLayout.setBackgroundColor(Color.parseColor(AppState.appearance.SecondaryColor));
                bottomLayout.setBackgroundColor(Color.parseColor(AppState.appearance.SecondaryColor));

                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(5);
                gd.setStroke(1, Color.parseColor(AppState.appearance.SecondaryTextColor));
                gd.setColor(Color.parseColor(AppState.appearance.SecondaryColor));
                okButton.setBackground(gd);
                okButton.setTextColor(Color.parseColor(AppState.appearance.SecondaryTextColor));
            }
        }catch (Exception ignored){
        }
    }

    /**
     * Returns the popup to its first step: empties the checklist, clears every answer and the
     * radio choice, and sets pendingSetup so the next updateView reloads the checklist.
     */
    public void reset(){

        //Clear the checklist, clear accepted
        noticeList.setAdapter(new UserNoticeAdapter(activity, new ArrayList<LabeledValue>()));
        ((UserNoticeAdapter)noticeList.getAdapter()).notifyDataSetChanged();

        for (int i = 0; i < answered.length; i++) {
            answered[i] = false;
        }

        this.pendingSetup = true;

        this.radioGroup.clearCheck();

        for (int i = 0; i < selectedIndices.length; i++) {

            selectedIndices[i] = 0;
        }

        this.noticeIndex = 0;
        this.notices = new ArrayList<>();

        this.selectionIndex = 0;
    }

    public int getNoticeType()
    {
        return UserNoticeUtils.getNoticeType(noticeIndex);
    }

    /**
     * Returns the live array, so later saveAnswer or reset calls change what the caller holds.
     */
    public boolean[] getAnswered() {

        return answered;
    }

    public int[] getSelectedIndices() {
        return selectedIndices;
    }


    /**
     * Clears the flag that showAtLocation sets.
     */
    @Override
    public void dismiss() {
        AppState.signingComplete = false;
        super.dismiss();
    }

    /**
     * For a default-type step, complete means no checklist row still has value 0, and an empty
     * list counts as complete. For any other step a radio button must be checked, since
     * getCheckedRadioButtonId gives -1 when none is.
     */
    public boolean isComplete()
    {

        if (UserNoticeUtils.getNoticeType(noticeIndex) == UserNoticeUtils.defaultNoticeType)
        {
            for (int i = 0; i < notices.size(); i++)
            {
                if (notices.get(i).getValue() == 0) return false;
            }

            return true;
        }

        return radioGroup.getCheckedRadioButtonId() != -1;
    }

    /**
     * Reports whether a step remains. A default-type step whose checklist is already loaded is
     * skipped, because that checklist covers all default notices at once. For example, with 3
     * notices in total and noticeIndex 2 on a loaded default step, noticeIndex becomes 3 and false
     * is returned.
     */
    public boolean advance()
    {

        if (checkCount + choiceCount > 0 && noticeIndex < checkCount + choiceCount)
        {

            if (UserNoticeUtils.getNoticeType(noticeIndex) == UserNoticeUtils.defaultNoticeType && !pendingSetup)
            {

                noticeIndex ++;

                // Recursing lets consecutive default-type steps be skipped in one call, and the
                // bound check keeps noticeIndex from passing the total.
                if (noticeIndex < choiceCount + checkCount) advance();
            }

            if (noticeIndex < choiceCount + checkCount) return true;
        }

        return false;
    }




    /**
     * Builds the UI for the step at noticeIndex. It gives the 0.55 weight to either the checklist
     * or the radio scroll view and collapses the other to 0x0. Throws LocalException for any type
     * other than default or alternate.
     */
    public void updateView() throws LocalException
    {


        ScrollView scrollView = getContentView().findViewById(R.id.scrollview_usernotice_panel);

        if (UserNoticeUtils.getNoticeType(noticeIndex) ==
                UserNoticeUtils.defaultNoticeType)
        {

            ((TextView)getContentView().findViewById(R.id.userNoticePopupTittle))
                    .setText(activity.getResources().getString(R.string.tittle_usernotice_panel_check));
            setHeight(ScreenUtils.getUserNoticePanelCheckHeight(activity.getApplicationContext()));
            headerLayout.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.09f));
            bottomLayout.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.10f));

            // The checklist holds every default notice, so it is loaded only on the first
            // default-type step after construction or reset.
            if (pendingSetup)
            {
                scrollView.setLayoutParams(new TableLayout.LayoutParams(0, 0));

                noticeList.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.55f));
                radioGroup.removeAllViews();
                radioGroup.clearCheck();
                // notices is replaced here, and isComplete and saveAnswer read it on default-type
                // steps.
                notices = UserNoticeUtils.getNoticeTextViews();
                noticeList.setAdapter(new UserNoticeAdapter(activity, notices));
                pendingSetup = false;
            }

        }
        else if (UserNoticeUtils.getNoticeType(noticeIndex) ==
                UserNoticeUtils.alternateNoticeType)
        {
            ((TextView)getContentView().findViewById(R.id.userNoticePopupTittle))
                    .setText(activity.getResources().getString(R.string.tittle_usernotice_panel_radio));
            setHeight(ScreenUtils.getUserNoticePanelHeight(activity.getApplicationContext()));
            ((LinearLayout) getContentView().findViewById(R.id.llHeader))
                    .setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.20f));
            ((LinearLayout) getContentView().findViewById(R.id.llBottom))
                    .setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.20f));

            noticeList.setLayoutParams(new TableLayout.LayoutParams(0, 0));
            scrollView.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.55f));
            // Empties the checklist so its rows do not remain while the radio choices are shown.
            noticeList.setAdapter(new UserNoticeAdapter(activity, new ArrayList<LabeledValue>()));
            ((UserNoticeAdapter)noticeList.getAdapter()).notifyDataSetChanged();
            UserNoticeRadioButtonSingleChoiceDTO n = UserNoticeUtils.getRadioNotice(noticeIndex);

            // Drops the previous step's buttons and checked state before this notice's choices are
            // added.
            radioGroup.removeAllViews();
            radioGroup.clearCheck();

            //add radio buttons for choices

            int answerCount = n.Choice.length;

            RadioGroup.LayoutParams rprms;

            rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rprms.setMargins(0, 10, 0, 0);

            for (int i = 0; i < answerCount; i++)
            {
                RadioButton radio = new RadioButton(context);
                // RadioGroup tracks the checked button by id, so each button gets a fresh id from
                // AppState.
                radio.setId(AppState.nextViewId());
                radio.setText(n.Choice[i]);
                radio.setTextSize(TypedValue.COMPLEX_UNIT_SP, ScreenUtils.getDimenValue(context, R.dimen.textsize_normal));
                radio.setButtonDrawable(context.getResources().getDrawable(R.drawable.radiobutton_custom));
                radio.setTextColor(context.getResources().getColor(R.color.color_vid_text));
                ViewGroup.LayoutParams lprms = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                radio.setLayoutParams(lprms);
                radioGroup.addView(radio, rprms);
            }

        }
        else {
            throw new LocalException("Only RadioButtonSingleChoice UserNotices are supported. ");
        }

    }



    /**
     * Stores the answer for the current step, then moves noticeIndex on by one.
     */
    public void saveAnswer()
    {

        if (UserNoticeUtils.getNoticeType(noticeIndex) == UserNoticeUtils.defaultNoticeType)
        {
            //Only checkbox

            for (int i = 0; i < notices.size(); i++)
            {
                // Only a value of 1 counts as ticked; any other value stores false.
                if(notices.get(i).getValue() == 1){
                    answered[i] = true;
                }else{
                    answered[i] = false;
                }
            }
        }
        else
        {

            //Only radio

            int answerIndex = radioGroup.getCheckedRadioButtonId();

            View b = radioGroup.findViewById(answerIndex);

            // Stores the 1-based position of the checked button, so the first choice gives 1. With
            // nothing checked the id is -1, findViewById returns null, indexOfChild gives -1, and
            // 0 is stored.
            int index = radioGroup.indexOfChild(b) + 1;



            // selectionIndex grows by one per radio step, so the nth alternate notice answered
            // fills slot n-1.
            selectedIndices[selectionIndex ++] = index;
        }

        noticeIndex ++;
    }



    /**
     * Sets AppState.signingComplete while the popup is shown; dismiss clears it.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        AppState.signingComplete = true;
        super.showAtLocation(parent, gravity, x, y);
    }
}
