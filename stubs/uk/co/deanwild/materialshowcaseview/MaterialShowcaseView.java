// Small replacement for the MaterialShowcaseView library (uk.co.deanwild.materialshowcaseview),
// only the Builder calls this app makes: a real one-time overlay. show() waits the delay, then adds
// to the activity's decor view a full-screen dark veil with a clear circle around the target, the
// content text and the dismiss text (below the target when it sits in the upper half, else above);
// the veil takes every touch and a tap on the dismiss text removes it. With singleUse(id) it is
// shown once per id, remembered in SharedPreferences.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The Builder only writes fields on one view, and its show() posts attach() to the main looper
 * after the delay; attach() checks and sets the single-use flag, places the text block from the
 * target's window position, then adds the view, whose onDraw cuts the target circle out of the
 * veil with an even-odd path. setTarget must be called before the delay runs out, since attach()
 * and onDraw() read target without a null check.
 */
public class MaterialShowcaseView extends FrameLayout implements View.OnClickListener {

    private static final String PREFS_NAME = "material_showcaseview_prefs";

    private final Activity activity;
    private final LinearLayout textBlock;
    private final TextView contentView;
    private final TextView dismissView;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final int[] targetLocation = new int[2];
    private final int[] ownLocation = new int[2];
    private final float padding;
    private View target;
    private long delay;
    private String singleUseId;

    public MaterialShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setWillNotDraw(false);
        setClickable(true);
        maskPaint.setColor(0xdd335075);
        maskPath.setFillType(Path.FillType.EVEN_ODD);

        contentView = new TextView(activity);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        dismissView = new TextView(activity);
        dismissView.setTextColor(Color.WHITE);
        dismissView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        dismissView.setTypeface(Typeface.DEFAULT_BOLD);
        dismissView.setPadding(0, (int) padding, 0, (int) padding);
        dismissView.setOnClickListener(this);

        textBlock = new LinearLayout(activity);
        textBlock.setOrientation(LinearLayout.VERTICAL);
        textBlock.setPadding((int) padding * 2, 0, (int) padding * 2, 0);
        textBlock.addView(contentView);
        textBlock.addView(dismissView);
        addView(textBlock, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        hide();
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    private void show() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                attach();
            }
        }, delay);
    }

    private void attach() {
        if (activity.isFinishing()) {
            return;
        }
        if (singleUseId != null) {
            SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (prefs.getBoolean("shown_" + singleUseId, false)) {
                return;
            }
            prefs.edit().putBoolean("shown_" + singleUseId, true).apply();
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        LayoutParams textParams = (LayoutParams) textBlock.getLayoutParams();
        target.getLocationInWindow(targetLocation);
        if (targetLocation[1] + target.getHeight() / 2 < decor.getHeight() / 2) {
            textParams.gravity = Gravity.TOP;
            textParams.topMargin = (int) (targetLocation[1] + target.getHeight() + padding * 2);
        } else {
            textParams.gravity = Gravity.BOTTOM;
            textParams.bottomMargin = (int) (decor.getHeight() - targetLocation[1] + padding * 2);
        }
        textBlock.setLayoutParams(textParams);
        // The overlay appears at once here, and hide() removes it at once, while the library fades
        // the showcase in and out.
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        maskPath.reset();
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (target.isShown()) {
            target.getLocationInWindow(targetLocation);
            getLocationInWindow(ownLocation);
            float centerX = targetLocation[0] - ownLocation[0] + target.getWidth() / 2f;
            float centerY = targetLocation[1] - ownLocation[1] + target.getHeight() / 2f;
            float radius = Math.max(target.getWidth(), target.getHeight()) / 2f + padding;
            maskPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        }
        canvas.drawPath(maskPath, maskPaint);
    }

    public static class Builder {

        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            showcaseView.dismissView.setText(dismissText);
            return this;
        }

        public Builder setContentText(CharSequence contentText) {
            showcaseView.contentView.setText(contentText);
            return this;
        }

        public Builder setDelay(int delayMillis) {
            showcaseView.delay = delayMillis;
            return this;
        }

        public Builder singleUse(String showcaseId) {
            showcaseView.singleUseId = showcaseId;
            return this;
        }

        public MaterialShowcaseView show() {
            showcaseView.show();
            return showcaseView;
        }
    }
}
