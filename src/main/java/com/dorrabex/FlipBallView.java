/*
 * Renders a square pad where the user drags a ball: its horizontal position sets a balance value
 * and, unless the app's crossover type turns the fader off, its vertical position sets a fader
 * value. onLayout builds a centered square from the smaller view side and a movement area at 90%
 * of that square. It also derives the pixels per value step from that area and the range given to
 * setRange. Touch moves clamp the ball inside the area, turn its position into rounded values,
 * report them straight to the listener and queue a redraw through the Handler, while
 * setFadBalChange places the ball from values set elsewhere. onDraw paints the background, then
 * four bars stretching from the view's corners toward the ball, then the ball.
 */
package com.dorrabex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorrabex.ap.Ap;

public class FlipBallView extends View {
    private final String TAG = "FlipBallView";
    private Context context;
    /**
     * Used only for the four corner bars, whose edges are rotated.
     */
    private Paint oObjectPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * Ball centre in view pixels, recomputed at the start of each onDraw from m_move_x and
     * m_move_y.
     */
    float x;
    float y;
    private Bitmap m_backgroundBmp;
    private Bitmap m_ballBmp;
    /**
     * Centered square of side min(width, height) into which the background bitmap is scaled.
     */
    private Rect mCanvasRt;
    private Rect mSrcBmpRt;
    private int mWidth;
    private int mHeight;
    /**
     * Ball bitmap width, also used as its height in all placement and clamping math.
     */
    private int m_ballBmpWidth = 0;
    /**
     * Both values run from 0 to m_nBallMoveRange; a higher fader puts the ball higher and a higher
     * balance puts it further right.
     */
    private int m_nCurFaderValue = 10;
    private int m_nCurBalanceValue = 10;
    /**
     * Side of the square movement area; set in onLayout and zero until then.
     */
    private float m_action_w = 0.0f;
    private float m_action_h = 0.0f;
    /**
     * Top-left corner of the ball bitmap in view pixels.
     */
    private int m_move_x = 0;
    private int m_move_y = 0;
    private int m_nCanvasCenter_x;
    private int m_nCanvasCenter_y;
    int m_nCanvasWidth = 0;
    int m_nCanvasHeight = 0;
    private Ap ap;
    private Bitmap m_start_point_bmp;
    private Bitmap m_red_bmp;
    private int m_red_bmp_height;
    private int m_red_bmp_width;
    private Bitmap destBmp1;
    /**
     * When false, touch moves leave the vertical position and the fader value untouched.
     */
    private boolean faderEnable;
    private final int SEND_PARAMS = 18;
    private final int REFRESH_UI = 19;
    int ndisplay_width2 = 0;
    /**
     * Square the ball may occupy; the ball's top-left ranges from its left/top to its right/bottom
     * minus the ball width.
     */
    private Rect mBall_Act_Rt;
    private OnFlipBall_FadValueChangeListener mListener;

    public interface OnFlipBall_FadValueChangeListener {
        void onFlipBall_BalFadValueChange(int bal, int fader);
    }

    public void setonFlipBall_BalFadListener(OnFlipBall_FadValueChangeListener mListener) {
        this.mListener = mListener;
    }

    private void notifyBalFadValueChange(int bal, int fader) {
        if (null != mListener) {
            mListener.onFlipBall_BalFadValueChange(bal, fader);
        }
    }

    /**
     * A Handler built without a Looper is bound to the thread that creates the view, so REFRESH_UI
     * runs invalidate on that thread once the message is dequeued.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SEND_PARAMS: {
                    notifyBalFadValueChange(m_nCurBalanceValue, m_nCurFaderValue);
                    break;
                }
                case REFRESH_UI:
                    invalidate();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the two-argument constructor, the one layout inflation uses, calls init; the other two
     * rely on onLayout calling init while mCanvasRt is still null.
     */
    public FlipBallView(Context context) {
        super(context, null);
        this.context = context;
    }

    public FlipBallView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        init();
    }

    public FlipBallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void init() {
        // ap must be set first because setFadBalEnable at the end reads its audio settings; the
        // cast fails unless the application object is an Ap.
        ap = (Ap) context.getApplicationContext();

        // Repeated calls drop the bitmaps held from the previous call before loading new ones. They
        // belong to the resources' drawable cache, which other views share, so none is recycled.
        if (null != m_backgroundBmp) {
            m_backgroundBmp = null;
        }
        if (null != m_ballBmp) {
            m_ballBmp = null;
        }
        if (null != m_start_point_bmp) {
            m_start_point_bmp = null;
        }

        if (null != m_red_bmp) {
            m_red_bmp = null;
        }
        Resources res = context.getResources();
        // Each BitmapDrawable cast needs the resource to be a plain bitmap image; any other
        // drawable type throws ClassCastException.
        m_backgroundBmp = ((BitmapDrawable) res.getDrawable(R.drawable.balance_fader_bg, context.getTheme())).getBitmap();
        m_ballBmp = ((BitmapDrawable) res.getDrawable(R.drawable.fad_bal_btn, context.getTheme())).getBitmap();
        m_ballBmpWidth = m_ballBmp.getWidth();

        m_start_point_bmp = ((BitmapDrawable) res.getDrawable(R.drawable.start_point, context.getTheme())).getBitmap();
        m_nStartPointBmp_Width = m_start_point_bmp.getWidth();
        m_nStartPointBmp_Height = m_start_point_bmp.getHeight();

        m_red_bmp = ((BitmapDrawable) res.getDrawable(R.drawable.sound_bar, context.getTheme())).getBitmap();
        m_red_bmp_height = m_red_bmp.getHeight();
        m_red_bmp_width = m_red_bmp.getWidth();
        // The source rect covers the whole background bitmap, so onDraw scales all of it into
        // mCanvasRt.
        mSrcBmpRt = new Rect();
        mSrcBmpRt.left = 0;
        mSrcBmpRt.top = 0;
        mSrcBmpRt.right = m_backgroundBmp.getWidth();
        mSrcBmpRt.bottom = m_backgroundBmp.getHeight();
        mCanvasRt = new Rect();
        mBall_Act_Rt = new Rect();
        setFadBalEnable();// 是否显示fader
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (null == mCanvasRt) {
            init();
        }
        // Geometry is rebuilt only when the bounds changed; a relayout at the same size keeps the
        // ball where it is.
        if (changed) {
            m_nCanvasWidth = getWidth();
            m_nCanvasHeight = getHeight();
            // Example: a 400x300 view gives a 300 square at left 50, top 0, centred at (200, 150);
            // the movement area is 270 wide, from 65 to 335 across and 15 to 285 down.
            mWidth = Math.min(m_nCanvasWidth, m_nCanvasHeight);
            mHeight = mWidth;
            mCanvasRt.left = (m_nCanvasWidth - mWidth) >> 1;
            mCanvasRt.top = (m_nCanvasHeight - mHeight) >> 1;
            mCanvasRt.right = mCanvasRt.left + mWidth;
            mCanvasRt.bottom = mCanvasRt.top + mHeight;

            m_nCanvasCenter_x = mCanvasRt.left + ((mCanvasRt.right - mCanvasRt.left) >> 1);
            m_nCanvasCenter_y = mCanvasRt.top + ((mCanvasRt.bottom - mCanvasRt.top) >> 1);

            m_action_h = m_action_w = mWidth * 0.9f;

            mBall_Act_Rt.left = (int) (m_nCanvasCenter_x - m_action_w / 2);
            mBall_Act_Rt.right = (int) (m_nCanvasCenter_x + m_action_w / 2);
            mBall_Act_Rt.top = (int) (m_nCanvasCenter_y - m_action_h / 2);
            mBall_Act_Rt.bottom = (int) (m_nCanvasCenter_y + m_action_h / 2);


            m_move_x = m_nCanvasCenter_x - m_ballBmpWidth / 2;
            m_move_y = m_nCanvasCenter_y - m_ballBmpWidth / 2;
            // Continuing the example with a 30-pixel ball and setRange(10), the range is 20 and
            // each step is (270 - 30) / 20 = 12 pixels.
            m_fMoveStep = (m_action_w - m_ballBmpWidth) / m_nBallMoveRange;//位移放大系数
            // Balance 10 puts the ball's left at 65 + 120 = 185, centre 200; fader 10 gives top 15
            // + (270 - 30 - 120) = 135, centre 150, so the mid value sits in the middle and a
            // larger fader moves up.
            m_move_x = (int) (mBall_Act_Rt.left + m_fMoveStep * m_nCurBalanceValue);
            m_move_y = (int) (mBall_Act_Rt.top + (m_action_h - m_ballBmpWidth - m_fMoveStep * m_nCurFaderValue));

            setBackgroundResource(R.drawable.fad_bal_bg);
            m_nStartPointBmp_Width = m_start_point_bmp.getWidth();
            postInvalidate();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from intercepting the drag, so the following MOVE
                // events reach this view.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                int e_x = (int) event.getX();
                int e_y = (int) event.getY();
                //计算小球的位置
                {
                    //x
                    m_move_x = e_x - m_ballBmpWidth / 2;
                    // The ball is first centred on the finger, then pinned to the area's edge when
                    // the finger is within half a ball of that edge or beyond it.
                    if (e_x < mBall_Act_Rt.left + m_ballBmpWidth / 2) {
                        m_move_x = mBall_Act_Rt.left;
                    }

                    if (e_x > mBall_Act_Rt.right - m_ballBmpWidth / 2) {
                        m_move_x = mBall_Act_Rt.right - m_ballBmpWidth;
                    }
                    // Adding 0.5 before truncating rounds to the nearest step; with a 12-pixel
                    // step a left offset of 100 gives 8.33 + 0.5, so balance 8.
                    m_nCurBalanceValue = (int) ((m_move_x - mBall_Act_Rt.left) / m_fMoveStep + 0.5);
                    if (faderEnable) {
                        //y
                        m_move_y = e_y - m_ballBmpWidth / 2;
                        if (e_y < mBall_Act_Rt.top + m_ballBmpWidth / 2) {
                            m_move_y = mBall_Act_Rt.top;
                        }
                        if (e_y > mBall_Act_Rt.bottom - m_ballBmpWidth / 2) {
                            m_move_y = mBall_Act_Rt.bottom - m_ballBmpWidth;
                        }
                        // The fader is inverted so the top is the maximum: offset 0 gives 20 with
                        // range 20, and the lowest position, offset 240, gives 20 - 20 + 0.5, so
                        // 0.
                        m_nCurFaderValue = (int) (m_nBallMoveRange - (m_move_y - mBall_Act_Rt.top) / m_fMoveStep + 0.5);
                    }
                }
                // The listener is called synchronously on every move; only the redraw goes through
                // the Handler.
                notifyBalFadValueChange(m_nCurBalanceValue, m_nCurFaderValue);
                mHandler.sendEmptyMessage(REFRESH_UI);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(true);
                // performClick on release lets accessibility services see a click, since this view
                // handles its own touches.
                performClick();
                break;
        }
        // Returning true for every action, DOWN included, is what keeps the later MOVE events
        // coming to this view.
        return true;
    }

    /**
     * Arguments come fader first, then balance. The ball position is recomputed only once init has
     * created mBall_Act_Rt; onLayout positions it again from the stored values whenever the bounds
     * change.
     */
    public void setFadBalChange(int m_nCurFaderValue, int m_nCurBalanceValue) {
        this.m_nCurBalanceValue = m_nCurBalanceValue;
        this.m_nCurFaderValue = m_nCurFaderValue;
        if (null != mBall_Act_Rt) {
            m_move_x = (int) (mBall_Act_Rt.left + m_fMoveStep * this.m_nCurBalanceValue);
            m_move_y = (int) (mBall_Act_Rt.top + (m_action_h - m_ballBmpWidth - m_fMoveStep * m_nCurFaderValue));
            postInvalidate();
        }
    }

    public void setFadBalEnable() {
        // Crossover type 1 turns the fader off; any other value turns it on.
        if (ap.audioAp.xoverType == 1) {
            faderEnable = false;
        } else {
            faderEnable = true;
        }
        Log.d(TAG, "faderEnable:" + faderEnable);
    }


    private int m_nStartPointBmp_Width;//小圆点图宽高
    private int m_nStartPointBmp_Height;
    /**
     * Number of value steps across the area; stays 0 until setRange is called.
     */
    private float m_nBallMoveRange = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != m_backgroundBmp && !m_backgroundBmp.isRecycled()&& null !=m_ballBmp) {
            if (null != m_backgroundBmp) {
                canvas.drawBitmap(m_backgroundBmp, mSrcBmpRt, mCanvasRt, null);
                // The canvas is the view's own: its corners are 0, 0, getWidth() and getHeight().
                int left = 0;
                int top = 0;
                int right = getWidth();
                int bottom = getHeight();
                //x
                x = m_move_x + m_ballBmpWidth / 2;
                //y
                y = m_move_y + m_ballBmpWidth / 2;
                canvas.save();
                // 1
                float f_l = (x - left) * (x - left) + (y - top) * (y - top);
                int l1 = (int) Math.sqrt(f_l) - m_ballBmpWidth / 2 - m_nStartPointBmp_Width / 2;// 通过勾股定理计算出直角三角形的斜边长
                // The length is kept between 1 and the bar bitmap width, the bounds createBitmap
                // accepts for a crop starting at x 0.
                if (l1 <= 1) {
                    l1 = 1;
                } else if (l1 > m_red_bmp_width) {
                    l1 = m_red_bmp_width;
                }
                // Turns the canvas about the top-left dot's centre by the ball's angle from that
                // corner, converted from radians to degrees, so the horizontal bar points at the
                // ball.
                canvas.rotate((float) Math.atan2(y, x) * 180 / 3.14f, left + m_nStartPointBmp_Width / 2, top + m_nStartPointBmp_Height / 2);
                // Crops the leftmost l1 pixels of the bar image, so a shorter distance shows a
                // shorter bar, and draws it from the dot's centre.
                canvas.drawBitmap(Bitmap.createBitmap(m_red_bmp, 0, 0, l1, m_red_bmp_height), left + m_nStartPointBmp_Width / 2, top - m_red_bmp_height / 2 + m_nStartPointBmp_Width / 2, oObjectPaint);
                canvas.restore();
                // 2
                canvas.save();
                // Bottom-left bar: the vertical leg is the distance from the ball down to the
                // bottom edge.
                float f_l2 = (x - left) * (x - left) + (bottom - y - top) * (bottom - y - top);
                int l2 = (int) Math.sqrt(f_l2) - m_ballBmpWidth / 2 - m_nStartPointBmp_Width / 2;
                if (l2 <= 1) {
                    l2 = 1;
                } else if (l2 > m_red_bmp_width) {
                    l2 = m_red_bmp_width;
                }
                // The angle is negated because the ball lies above this corner, so the bar turns
                // counterclockwise to point up and right.
                canvas.rotate(0 - (float) Math.atan2(bottom - y - top, x - left) * 180 / 3.14f, left + m_nStartPointBmp_Width / 2, bottom - m_nStartPointBmp_Height / 2);
                canvas.drawBitmap(Bitmap.createBitmap(m_red_bmp, 0, 0, l2, m_red_bmp_height), left + m_nStartPointBmp_Width / 2, bottom - m_red_bmp_height / 2 - m_nStartPointBmp_Height / 2, oObjectPaint);
                canvas.restore();
                // 3
                canvas.save();
                // Bottom-right bar: both legs run back from the right and bottom edges.
                float f_l3 = (right - x - left) * (right - x - left) + (bottom - y - top) * (bottom - y - top);
                int l3 = (int) Math.sqrt(f_l3) - m_ballBmpWidth / 2 - m_nStartPointBmp_Width / 2;
                if (l3 <= 1) {
                    l3 = 1;
                } else if (l3 > m_red_bmp_width) {
                    l3 = m_red_bmp_width;
                }
                // Adding 180 degrees flips the bar so it points left and up from the bottom-right
                // dot.
                canvas.rotate(180 + (float) Math.atan2(bottom - y - top, right - x - left) * 180 / 3.14f, right - m_nStartPointBmp_Width / 2, bottom - m_nStartPointBmp_Height / 2);
                canvas.drawBitmap(Bitmap.createBitmap(m_red_bmp, 0, 0, l3, m_red_bmp_height), right - m_nStartPointBmp_Width / 2, bottom - m_red_bmp_height / 2 - m_nStartPointBmp_Height / 2, oObjectPaint);
                canvas.restore();
                // 4
                canvas.save();
                // Top-right bar: horizontal leg from the right edge, vertical leg from the top.
                float f_l4 = (right - x - left) * (right - x - left) + ((y - top) * (y - top));
                int l4 = (int) Math.sqrt(f_l4) - m_ballBmpWidth / 2 - m_nStartPointBmp_Width / 2;
                if (l4 <= 1) {
                    l4 = 1;
                } else if (l4 > m_red_bmp_width) {
                    l4 = m_red_bmp_width;
                }
                // With the legs swapped in atan2, 90 degrees plus the angle aims the bar down and
                // to the left.
                canvas.rotate(90 + (float) Math.atan2(right - x - left, y - top) * 180 / 3.14f, right - m_nStartPointBmp_Width / 2, top + m_nStartPointBmp_Height / 2);
                canvas.drawBitmap(Bitmap.createBitmap(m_red_bmp, 0, 0, l4, m_red_bmp_height), right - m_nStartPointBmp_Width / 2, top - m_red_bmp_height / 2 + m_nStartPointBmp_Height / 2, oObjectPaint);
                canvas.restore();
                // ball
                canvas.save();
                // The ball is drawn last so it covers the bar ends.
                canvas.drawBitmap(m_ballBmp, m_move_x, m_move_y, null);
                canvas.restore();
            }
        }
    }

    private float m_fMoveStep;//位移放大系数

    /**
     * Values span 0 to twice range, so range itself is the centre; setRange(10) gives 0 to 20 with
     * the default values of 10 in the middle. The step uses m_action_w from the last layout, and
     * onLayout recomputes it after any size change.
     */
    public void setRange(int range) {
        m_nBallMoveRange = range * 2;
        m_fMoveStep = (m_action_w - m_ballBmpWidth) / m_nBallMoveRange;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Log.e(TAG, "onAttachedToWindow");
        // Loads, without the theme argument, any bitmap still missing, as with views built by the
        // constructors that skip init; the size fields are refreshed either way.
        if (null == m_backgroundBmp) {
            Log.e(TAG, "onAttachedToWindow, create bmp");
            m_backgroundBmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.balance_fader_bg)).getBitmap();
        }
        if (null == m_ballBmp) {
            m_ballBmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.fad_bal_btn)).getBitmap();
        }
        m_ballBmpWidth = m_ballBmp.getWidth();

        if (null == m_start_point_bmp) {
            m_start_point_bmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.start_point)).getBitmap();
        }
        m_nStartPointBmp_Width = m_start_point_bmp.getWidth();
        m_nStartPointBmp_Height = m_start_point_bmp.getHeight();

        if (null == m_red_bmp) {
            m_red_bmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.sound_bar)).getBitmap();
        }

        postInvalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Log.e(TAG, "onDetachedFromWindow");
        // This only asks the VM for a collection; the bitmaps stay referenced by this view.
        System.gc();
    }

}
