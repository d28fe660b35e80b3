/*
 * A tappable pill built from a left-aligned white label and a circular ring on the right, with a
 * filled dot inside the ring that shows the selected state. The constructor measures the label
 * first because the whole button's size comes from the label's pixel width. It then lays out the
 * label, ring and dot inside the same inset frame. Touch callbacks from DraggableFrameLayout dim
 * the button while pressed. A tap notifies the LabelClickListener, and setSelected shows or hides
 * the dot.
 */
package kr.co.zalreza.hujicam.c_Interface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.media.Frame;
import app.media.Size2;
import kr.co.zalreza.hujicam.a_Common.ScreenLayout;

@SuppressLint("RtlHardcoded")
public class LabelButton extends DraggableFrameLayout {
    GradientDrawable borderDrawable;
    DraggableFrameLayout borderView;

    GradientDrawable fillDrawable;
    DraggableFrameLayout fillView;

    AutoFitTextView label;
    LabelClickListener listener;

    public LabelButton(Context context, String labelText) {
        super(context);
        setOnTouchListener(touchListener);
        setClickable(true);

        int borderWidth = ScreenLayout.getLineWidth(context);
        int borderSize = ScreenLayout.getPaddingSize(context);
        // The dot's diameter is the ring's diameter minus five line widths. A 20px padding and 2px
        // line give a 10px dot.
        int fillSize = borderSize - borderWidth * 5;
        int labelSpacing = (int)(borderSize * 0.6f);

        label = new AutoFitTextView(context);
        label.setTextSize(ScreenLayout.getHintTextSize(context));
        label.setTypeface(ScreenLayout.getRegularButtonFont(context));
        label.setBackgroundColor(Color.TRANSPARENT);
        label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Measuring with 0, 0 uses an UNSPECIFIED spec, so the label reports its natural text
        // size. applySize then stores those pixels in label.width and label.height, which the
        // sizes below depend on.
        label.setSize(FrameLayout.LayoutParams.WRAP_CONTENT);
        label.setTextColor(Color.WHITE);
        label.setText(labelText);
        label.measure(0, 0);
        label.applySize(label.getMeasuredWidth(), label.getMeasuredHeight());

        // Width is label width plus spacing plus three paddings, and height is three paddings.
        // With padding 20, spacing 12 (20 × 0.6) and a 100px label, that gives 172 by 60.
        Size2 totalSize = new Size2(
                label.width + labelSpacing + borderSize
                        + borderSize * 2,
                borderSize + borderSize * 2);
        setSize(totalSize);
        Frame totalFrame = new Frame(totalSize);
        totalFrame.insetBy(borderSize, borderSize);
        label.setX(totalFrame.getLeft());
        label.setY(totalFrame.getCenterY() - label.height * 0.5f);
        addView(label);

        borderDrawable = new GradientDrawable();
        borderDrawable.setColor(Color.TRANSPARENT);
        borderDrawable.setCornerRadius(borderSize);
        borderDrawable.setStroke(borderWidth, Color.WHITE);
        borderView = new DraggableFrameLayout(context);
        borderView.setBackground(borderDrawable);
        borderView.setSize(borderSize);
        // The ring is a borderSize circle, flush with the inset frame's right edge and vertically
        // centred.
        borderView.setX(totalFrame.getRightEdge() - borderSize);
        borderView.setY(totalFrame.getCenterY() - borderSize * 0.5f);
        addView(borderView);

        fillDrawable = new GradientDrawable();
        fillDrawable.setCornerRadius(borderSize);
        fillDrawable.setColor(ScreenLayout.colorBlueLight);
        fillView = new DraggableFrameLayout(context);
        fillView.setBackground(fillDrawable);
        fillView.setSize(fillSize);
        // Both ring and dot are centred on rightEdge − borderSize/2, so the dot sits concentric
        // inside the ring.
        fillView.setX(totalFrame.getRightEdge() - borderSize * 0.5f - fillSize * 0.5f);
        fillView.setY(totalFrame.getCenterY() - fillSize * 0.5f);
        addView(fillView);
    }

    @Override
    public boolean onTouchCancel(View v, MotionEvent event) {
        setHighlighted(false);
        return false;
    }

    @Override
    public boolean onTouchDown(View v, MotionEvent event) {
        // Pressing dims the button to 0.3 at once, and every release path fades it back to full
        // opacity over 300ms.
        setHighlighted(true);
        return true;
    }

    @Override
    public boolean onTap(View v, MotionEvent event) {
        setHighlighted(false);
        // Requires setListener to have been called before the first tap.
        listener.onClick(this);
        return true;
    }

    @Override
    public boolean onTouchUpOutside(View v, MotionEvent event) {
        setHighlighted(false);
        return false;
    }

    public void setHighlighted(boolean highlighted) {
        float alpha = 1.0f;
        long duration = 300;
        if(highlighted) {
            alpha = 0.3f;
            duration = 0;
        }
        this.animate()
                .alpha(alpha)
                .setDuration(duration)
                .start();
    }

    public void setListener(LabelClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        fillView.setVisibility(selected ? VISIBLE : INVISIBLE);
    }

    public interface LabelClickListener {
        void onClick(LabelButton button);
    }
}
