/*
 * Fades and slides a secondary floating action button out from, and back to, its resting spot near
 * a main FAB. setMainFABButton must be called before any show, since the target position reads the
 * main FAB and its parent. The first show or hide call records the current x and y as the resting
 * point. Later calls compare the live position with it to decide whether the button is out, and
 * clicks are off while each animation runs.
 */
package dk.le34.gismo3.ui.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class SlidingFAB extends FloatingActionButton {
	private static final String ALPHA_PROPERTY = "alpha";
	private static final String Y_PROPERTY = "y";
	private static final String X_PROPERTY = "x";
	
	private static final Interpolator ANIMATION_INTERPOLATOR = new AccelerateDecelerateInterpolator(); 
	private static final long ANIMATION_TIME_IN_MS = 500;
	
	private FloatingActionButton mainFAB;
	private View parentView;
	/**
	 * Resting position, null until the first show or hide call records it; it is not changed
	 * afterwards.
	 */
	private Float startX;
	private Float startY;
	
	public SlidingFAB(Context context) {
		super(context);	
	}
	
	public SlidingFAB(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SlidingFAB(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void setMainFABButton(FloatingActionButton mainButton) {
		parentView = (View) mainButton.getParent();
		this.mainFAB = mainButton;
	}
	
	public void showFABUpper(boolean mirrorFAB) {
		// An already visible button is not shown again, and a hidden one still away from its
		// resting point is left alone.
		if(getVisibility() == View.VISIBLE) return;
		boolean hideAnim = shouldHideAnimation();
		if(!hideAnim) {
			toggleFAB(mirrorFAB, hideAnim);
		}
	}
	
	public void hideFABUpper(boolean mirrorFAB) {
		if(getVisibility() != View.VISIBLE) return;
		boolean hideAnim = shouldHideAnimation();
		// Hiding runs only when the button has left its resting point in both x and y.
		if(hideAnim) {
			toggleFAB(mirrorFAB, hideAnim);
		}
	}
	
	public void showFABSide(boolean openLeft) {
		if(getVisibility() == View.VISIBLE) return;
		boolean hideAnim = shouldHideAnimation();
		if(!hideAnim) {
			toggleFabToSide(openLeft, hideAnim);
		}
	}
	
	public void hideFABSide(boolean openLeft) {
		if(getVisibility() != View.VISIBLE) return;
		boolean hideAnim = shouldHideAnimation();
		if(hideAnim) {
			toggleFabToSide(openLeft, hideAnim);
		}
	}
	
	private void toggleFAB(boolean openLeft, boolean hideAnim) {
		float paddingTop = this.getPaddingTop();
		ObjectAnimator fade;
		if(hideAnim) fade = ObjectAnimator.ofFloat(this, ALPHA_PROPERTY, 1f, 0f);
		else fade = ObjectAnimator.ofFloat(this, ALPHA_PROPERTY, 0f, 1f);
		setDefaultAnimatorProps(fade);
		
		ObjectAnimator translateVertical;
		// Showing always starts from the stored start; the end is parent top plus main FAB top
		// padding minus own top padding minus half height, e.g. 800+16-16-56 = 744.
		if(hideAnim) translateVertical = ObjectAnimator.ofFloat(this, Y_PROPERTY, getY(), startY);
		else translateVertical = ObjectAnimator.ofFloat(this, Y_PROPERTY, startY, parentView.getTop() + mainFAB.getPaddingTop() - paddingTop - getHeight()/2);
		setDefaultAnimatorProps(translateVertical);
		
		float translateX;
		// Half a width sideways, e.g. x 300 and width 112 open left to 244; mirrorFAB from the
		// public methods arrives here as openLeft.
		if(openLeft) translateX = getX()-getWidth()/2;
		else translateX = getX()+getWidth()/2;
		ObjectAnimator translateHorizontal;
		if(hideAnim) translateHorizontal = ObjectAnimator.ofFloat(this, X_PROPERTY, getX(), startX);
		else translateHorizontal = ObjectAnimator.ofFloat(this, X_PROPERTY, startX, translateX);
		setDefaultAnimatorProps(translateHorizontal);
		
		AnimatorSet sets = new AnimatorSet();
		sets.setTarget(this);
		sets.playTogether(fade, translateVertical, translateHorizontal);
		sets.addListener(createAnimatorListener(hideAnim));
		sets.start();
	}
	
	private void toggleFabToSide(boolean openLeft, boolean hideAnim) {
		float paddingTop = this.getPaddingTop();
		ObjectAnimator fade;
		if(hideAnim) fade = ObjectAnimator.ofFloat(this, ALPHA_PROPERTY, 1f, 0f);
		else fade = ObjectAnimator.ofFloat(this, ALPHA_PROPERTY, 0f, 1f);
		setDefaultAnimatorProps(fade);
		
		ObjectAnimator translateVertical;
		if(hideAnim) translateVertical = ObjectAnimator.ofFloat(this, Y_PROPERTY, getY(), startY);
		else translateVertical = ObjectAnimator.ofFloat(this, Y_PROPERTY, startY, parentView.getTop() + mainFAB.getPaddingTop() - paddingTop - getHeight()/2);
		setDefaultAnimatorProps(translateVertical);
		
		float translateX;
		// A full width plus the main FAB's side padding; getWidth()/2*2 uses integer division, so
		// width 113 counts as 112, e.g. x 300, padding 16 opens left to 172.
		if(openLeft) translateX = getX()-mainFAB.getPaddingLeft()-(getWidth()/2*2);
		else translateX = getX()+mainFAB.getPaddingRight()+(getWidth()/2*2);
		ObjectAnimator translateHorizontal;
		if(hideAnim) translateHorizontal = ObjectAnimator.ofFloat(this, X_PROPERTY, getX(), startX);
		else translateHorizontal = ObjectAnimator.ofFloat(this, X_PROPERTY, startX, translateX);
		setDefaultAnimatorProps(translateHorizontal);
		
		AnimatorSet sets = new AnimatorSet();
		sets.setTarget(this);
		sets.playTogether(fade, translateVertical, translateHorizontal);
		sets.addListener(createAnimatorListener(hideAnim));
		sets.start();
	}
	
	private boolean shouldHideAnimation() {
		boolean shouldHide = false;
		// The first call only records the resting point and reports show; a move on only one axis
		// still reads as not out.
		if(startX == null || startY == null) {
			startX = getX();
			startY = getY();
		} else if(startX.floatValue() != getX() && startY.floatValue() != getY()) {
			shouldHide = true;
		}
		return shouldHide;
	}
	
	private Animator.AnimatorListener createAnimatorListener(final boolean hideAnim) {
		return new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Visible at the start so the fade-in is seen; invisible only at the end, after
				// the fade-out.
				if(!hideAnim) setVisibility(View.VISIBLE);
				setClickable(false);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if(hideAnim) setVisibility(View.INVISIBLE);
				setClickable(true);
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}
			
        };
	}
	
	private void setDefaultAnimatorProps(ObjectAnimator animator) {
		animator.setDuration(ANIMATION_TIME_IN_MS);
		animator.setInterpolator(ANIMATION_INTERPOLATOR);
	}
}
