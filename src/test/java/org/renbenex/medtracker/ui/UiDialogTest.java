package org.renbenex.medtracker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dialog.MTDialogButton;
import org.renbenex.medtracker.dialog.MTDialogContentText;
import org.renbenex.medtracker.dialog.MTDialogHeader;
import org.renbenex.medtracker.dialog.MTDialogIconInfo;
import org.renbenex.medtracker.dialog.MTDialogManager;
import org.renbenex.medtracker.dialog.MTDialogViewBuilderFactory;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A dialog built by MTDialogManager shows its header, texts and buttons; a button runs its action
 * and closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UiDialogTest {

    @Test
    public void dialogShowsHeaderTextAndButtonsAndRunsTheAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] ran = {false};
        List<MTDialogContentText> contents = new ArrayList<MTDialogContentText>();
        contents.add(new MTDialogContentText("Body text", null, 3));
        List<MTDialogButton> buttons = new ArrayList<MTDialogButton>();
        buttons.add(new MTDialogButton(MTDialogButton.MButtonType.PRIMARY, "Try It Now", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ran[0] = true;
            }
        }));
        buttons.add(MTDialogManager.getSharedManager().getCloseBtn());
        MTDialogHeader header = new MTDialogHeader(MTDialogHeader.ImagePosition.TITLE_ABOVE_ICON,
                new MTDialogIconInfo(R.drawable.image_load_failed, MTDialogIconInfo.IconType.PNG, 90, 90),
                "Helpful Tip", Color.BLACK, Color.YELLOW);

        AlertDialog dialog = MTDialogManager.getSharedManager().getComplexDialog(activity, header, contents,
                buttons, "Turn off tips in settings");
        dialog.show();

        assertEquals("Helpful Tip", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertNotNull(dialog.findViewById(R.id.dialog_icon));
        assertEquals("Body text", ((TextView) dialog.findViewById(R.id.dialog_content_text)).getText().toString());
        assertEquals("Turn off tips in settings",
                ((TextView) dialog.findViewById(R.id.dialog_footer)).getText().toString());
        ViewGroup buttonViews = (ViewGroup) dialog.findViewById(R.id.dialog_button_container);
        assertEquals(2, buttonViews.getChildCount());
        assertEquals("Close",
                ((Button) buttonViews.getChildAt(1).findViewById(R.id.dialog_button)).getText().toString());

        buttonViews.getChildAt(0).findViewById(R.id.dialog_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ran[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dotDialogShowsTheValueAndSuffix() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<MTDialogContentText> contents = new ArrayList<MTDialogContentText>();
        contents.add(new MTDialogContentText("Your degree of control is good", null, 3));
        AlertDialog dialog = MTDialogManager.getSharedManager().getCustomDotDialog(activity, "30 Days Estimated A1C",
                -1, MTDialogViewBuilderFactory.CustomColorDot.GREENDOT, "5.4", "%", contents, null);
        dialog.show();

        assertEquals("5.4", ((TextView) dialog.findViewById(R.id.dialog_dot_value)).getText().toString());
        assertEquals("%", ((TextView) dialog.findViewById(R.id.dialog_dot_suffix)).getText().toString());
        assertEquals("Close", ((Button) dialog.findViewById(R.id.dialog_button)).getText().toString());
    }
}
