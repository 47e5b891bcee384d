package com.garrobex.grid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;

public class Scroll extends View
        implements GestureDetector.OnGestureListener,
        ZoomButtonsController.OnZoomListener {

    private static final String TAG = "Scroll";

    // local preference
    private static final int DEFAULT_TEXT_SIZE = 17;
    private static final int DEFAULT_COL_WIDTH = 100;
    private static final int DEFAULT_TITLE_HEIGHT = 25;

    private static final int DEFAULT_PAD = 2;

    /**
     * onZoom keeps the scale within these bounds.
     */
    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 3.0f;

    private static final int DEFAULT_GRID_WEIGHT = 1;

    /**
     * Scroller
     */
    private Scroller                          mScroller;

    /**
     * Gesture detector
     */
    private GestureDetector                   mGestureDetector;

    /**
     * Current offsets for drawing
     */
     private float                            mX;
     private float                            mY;

    /**
     * Current scaling parameters
     */
    private float                            mScale;

    /**
     * Zoom widget
     */
    private ZoomButtonsController             mZoomController;
    private TextView                          mZoomLabel;

    /**
     * Formatter to display zoom as percentage
     */
    private NumberFormat                      mZoomFormat;

    /**
     * Temporary objects reused while computing scroll offsets
     */
    private static float[]                    SRC = { 0.0f, 0.0f };
    private float[]                           mDst;
    private Matrix                            mMatrix;

    /**
     * Static, so every Scroll instance shares this value, and whichever instance recalculated last
     * sets it for all of them.
     */
    private static int                        mGridWidth = 0;
    private static int                        mGridHeight = 0;

    /**
     * Static as well: setTitleHeight on one instance changes the drawn area of all instances. It
     * is subtracted from the display height to limit drawing.
     */
    private static int                        mTitleHeight = DEFAULT_TITLE_HEIGHT;
    /*
       row and column heights and widths
    */
    private ArrayList<Integer>                mRowsHeights = new ArrayList<>();
    /**
     * Pixel widths, one per column, rebuilt by the recalculate methods.
     */
    private int[]                             mColumnsWidth = null;
    private boolean []                        mColumnsHidden = null;

    /* sparse array with numbers of lines to hide */
    private SparseBooleanArray                mRowsHidden = new SparseBooleanArray();

    /* sparse array with numbers of lines to merge into one */
    private SparseBooleanArray                mRowsMerged = new SparseBooleanArray();

    /*
    grid dimensions
    */
    private int                               mRowNumber = 0;
    private int                               mColNumber = 0;

    /*
    selected row
    */
    private int                               mSelectedRow = -1;
    private int                               mSelectedCol = -1;

    /*
     focused cells
     */
    private int                               mFocusedRow = -1;
    private int                               mFocusedCol = -1;

    /*
    starting text size
    */
    private int                               mTextSize = DEFAULT_TEXT_SIZE;

    private GradientDrawable                  mHeaderGrad;

    /*
    grid data callback object
    */
    private GridCallback                      mGridCallback = null;

    /*
    row and column metrics
     */
    private Paint                             mGridPaint = null;
    private Paint                             m_BorderPaint = null;
    private Paint                             m_FocusPaint = null;
    private Paint                             m_SelectedRowPaint = null;
    private Paint                             m_MergedRowPaint = null;
    private TextPaint                         mTextPaint = null;

    /*
    edit box for updating data in selected cell
    */
    public InputMethodManager                 iMgr = null;
    PopupWindow                               mPopupWindow = null;
    private EditText                          mEdit = null;
    private boolean                           m_bAllowEditing = true;

    /*
     current row height based on current paint settings
    */
    private int                               m_iRowHeight = DEFAULT_TEXT_SIZE;
    /*
    maximum width of the row combined by its cells
     */
    private int                               m_iMaxMergedRowWidth = 0;

    /*
    current Display object used for initial grid bounds
    */
    Display                                   m_Display = null;
    Rect                                      m_DisplayRect = null;

    Context                                   cntx = null;

    /**
     * Create a new scrollable table view.
     * @param context Parent Context
     * @param attrs Layout attributes
     * @param iRowNum starting number of rows
     * @param iColNum starting number of columns
     * @param callback object pointer for grid data
     */
    public Scroll(final Context context, final AttributeSet attrs,
                  int iRowNum, int iColNum, GridCallback callback) {
        super(context, attrs);

        cntx = context;
        mGridCallback = callback;

        // Display object
        m_Display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Set up the scroller
        mScroller = new Scroller(context);

        // Set up paint fields
        initPaintComponents();

        // init grid fields, most are just zeroed, some set to certain values
        // all rows are visible, all columns visible
        initGrid(iRowNum, iColNum);

        // get meaningful values for grid width and height
        mGridWidth = getGridWidth();
        mGridHeight = getGridHeight();

        // this view receives the gesture callbacks
        mGestureDetector = new GestureDetector(context, this);

        // Set up scaling
        mScale = 1.0f;

        // Set up zoom widget
        mZoomController = new ZoomButtonsController(this);
        mZoomController.setAutoDismissed(true);
        mZoomController.setOnZoomListener(this);
        mZoomController.setZoomSpeed(25);
        mZoomController.setZoomInEnabled(mScale < MAX_ZOOM);
        mZoomController.setZoomOutEnabled(mScale > MIN_ZOOM);
        // Creates mZoomLabel, which is given its text just below.
        makeZoomLabel(context, mZoomController);

        // Set up zoom formatter
        mZoomFormat = NumberFormat.getPercentInstance();
        mZoomLabel.setText("Zoom: " + mZoomFormat.format(mScale));

        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);

        // 1. obtain styled attributes for theme settings
        final TypedArray styled = context.obtainStyledAttributes(R.styleable.Scroll);
        // 2. use reflection to call the method
        Method initializeScrollbars = null;
        try {
            initializeScrollbars = View.class.getDeclaredMethod("initializeScrollbars", TypedArray.class);
        } catch (NoSuchMethodException e) {
            MainActivity.gLogger.putt("initializeScrollbars: %s\n", e.getMessage());
            e.printStackTrace();
        }
        try {
            if (initializeScrollbars != null)
                initializeScrollbars.invoke(this, styled);
        } catch (IllegalAccessException e) {
            MainActivity.gLogger.putt("2 initializeScrollbars %s\n", e.getMessage());
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            MainActivity.gLogger.putt("3 initializeScrollbars %s\n", e.getMessage());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            MainActivity.gLogger.putt("4 initializeScrollbars %s\n", e.getMessage());
            e.printStackTrace();
        }
        // 3. recycle the TypedArray
        styled.recycle();

        // Set up transform matrix
        mMatrix = new Matrix();
        mDst = new float[2];

        // Set height so that layout doesn't become weird
        setMinimumHeight(mGridHeight);
        setMinimumWidth(mGridWidth);
    }

    public Scroll(Context context, AttributeSet attrs, GridCallback callback) {
        this(context, attrs, 2, 2, callback);
    }

    public Scroll(final Context context, GridCallback callback) {
        this(context, null, 2, 2, callback);
    }

    public Scroll(final Context context, int iRowNum, int iColNum, GridCallback callback) {
        this(context, null, iRowNum, iColNum, callback);
    }

    public void setGridCallback(GridCallback callback) {
        mGridCallback = callback;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hides the zoom controls so they are not left showing once the view leaves its window.
        mZoomController.setVisible(false);
    }

    /*
    Touch events are handled by the gesture detector
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // All touches go through the gesture detector; onDown returns true so the rest of each
        // gesture arrives.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // While a fling is running, each frame takes the next Scroller position and invalidates
        // again, until computeScrollOffset returns false.
        if (mScroller.computeScrollOffset()) {
            mX = mScroller.getCurrX();
            mY = mScroller.getCurrY();
            // in case rows fit into view, do not scroll them up
            if (getWidth() > mGridWidth)
                mX = 0;
            if (getHeight() > mGridHeight)
                mY = 0;
            invalidate();
        }

        // Keep matrix handy
        mMatrix.reset();
        mMatrix.preTranslate(mX*mScale, mY*mScale);

        // Draw the pad into the box from -mX -mY translation to mX mY
        drawGrid(canvas, -mX*mScale, -mY*mScale);
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return Math.round(computeHorizontalScrollRange() * getWidth() / (mGridWidth * mScale));
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        // Mapping the origin through mMatrix returns the current translation (mX*mScale,
        // mY*mScale); negating and dividing by the scale gives the scrolled distance in unscaled
        // pixels. For example, mX = -200 at scale 1.5 gives mDst[0] = -300 and x = 200; with a
        // range of 500 and a grid 1000 wide, the offset is 100.
        mMatrix.mapPoints(mDst, SRC);
        final float x = - mDst[0] / mScale;
        return Math.round(computeHorizontalScrollRange() * x / mGridWidth);
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return Math.round(computeVerticalScrollRange() * getHeight() / (mGridHeight * mScale));
    }

    @Override
    protected int computeVerticalScrollOffset() {
        mMatrix.mapPoints(mDst, SRC);
        final float y = - mDst[1] / mScale;

        return Math.round(computeVerticalScrollRange() * y / mGridHeight);
    }


    @Override
    public boolean onDown(final MotionEvent e) {
        // Any new touch clears the row highlight and hides the zoom controls.
        mSelectedRow = -1;
        mZoomController.setVisible(false);
        // we return true here because we want the other callbacks too
        return true;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                           final float velocityY) {
        // mX and mY range from minX/minY up to 0. For example, a view 480 wide and a grid 1000
        // wide gives minX = -520.
        final int minX = getWidth() - mGridWidth;
        final int minY = getHeight() - mGridHeight;
        mScroller.fling((int) mX, (int) mY, (int) velocityX, (int) velocityY, minX, 0, minY, 0);
        invalidate(); // Kick off animation
        return true;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
        // get float absolute offset
        float flX = -mX * mScale;
        float flY = -mY * mScale;

        // get grid top offset, it's dynamic
        int iTop = mGridCallback.getTop();

        // get grid screen based offset from event
        mSelectedRow = getRowFromOffsetY((e.getRawY()-iTop) + flY);

        // get column based on x offset
        mSelectedCol = getColumnFromOffsetX((e.getRawX()) + flX);

        // check row and column range
        if (mSelectedRow == 0 || mSelectedCol == 0)
            return;

        Log.d(TAG, "onLongPress column "+mSelectedCol);
        Log.d(TAG, "onLongPres row "+mSelectedRow);

        // Fires the view's long-click listener, which can read getSelectedRow and getSelectedCol
        // set just above.
        performLongClick();
        invalidate();
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
                            final float distanceX, final float distanceY
    ) {
        // reverse scale because of mX mY being at old scale
        mX -= distanceX/mScale;
        mY -= distanceY/mScale;

        // The lower limit is the negative overflow of the grid beyond the view. When the grid
        // fits, that limit is positive and wins over min(0, mX), hence the reset to 0 below.
        mX = Math.max(getWidth() - mGridWidth, Math.min(0, mX));
        mY = Math.max(getHeight() - mGridHeight, Math.min(0, mY));

        // in case rows fit into view, do not scroll them up
        if (getWidth() > mGridWidth)
            mX = 0;
        if (getHeight() > mGridHeight)
            mY = 0;

        invalidate(); // Kick off animation
        return true;
    }

    @Override
    public void onShowPress(final MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        if (m_bAllowEditing)
            startEdit( e.getRawX(), e.getRawY() );

        return false;
    }

    @Override
    public void onVisibilityChanged(final boolean visible) {
    }

    @Override
    public void onZoom(final boolean zoomIn) {
        // Each zoom click changes the scale by 0.1. The clamp makes mScale exactly MIN_ZOOM or
        // MAX_ZOOM at the ends, which the != tests that re-enable the buttons rely on.
        mScale += zoomIn ? 0.1 : -0.1;
        mScale = Math.min(MAX_ZOOM, Math.max(MIN_ZOOM, mScale));
        mZoomLabel.setText("Zoom: " + mZoomFormat.format(mScale));
        invalidate();

        // Reenable appropriate zoom buttons
        mZoomController.setZoomInEnabled(mScale != MAX_ZOOM);
        mZoomController.setZoomOutEnabled(mScale != MIN_ZOOM);
    }

    /**
     * Moves the controller's zoom buttons into a vertical layout with the percentage label above
     * them. The new container reuses the buttons' original layout params.
     */
    private void makeZoomLabel(final Context context, final ZoomButtonsController zoomController) {
        final ViewGroup container = zoomController.getContainer();
        final View controls = zoomController.getZoomControls();
        final ViewGroup.LayoutParams containerParams = controls.getLayoutParams();
        container.removeView(controls); // Clear these
        final LinearLayout newContainer = new LinearLayout(context);
        newContainer.setOrientation(LinearLayout.VERTICAL);

        mZoomLabel = new TextView(context);
        mZoomLabel.setPadding(12, 0, 12, 0);
        mZoomLabel.setTypeface(Typeface.DEFAULT_BOLD);
        mZoomLabel.setTextColor(Color.BLACK);
        final PaintDrawable bg = new PaintDrawable(0xeeffffff);
        bg.setCornerRadius(6);
        mZoomLabel.setBackgroundDrawable(bg);
        mZoomLabel.setTextSize(20);
        mZoomLabel.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        newContainer.addView(mZoomLabel, layoutParams);
        newContainer.addView(controls);

        container.addView(newContainer, containerParams);
    }

    private int getGridWidth() {
        // For example, 3 visible columns of 100 give a width of 304.
        int iWidth = 4; // this is to set invisible vertical line position on the right side
        for (int i = 0; i < mColNumber; i++)
            if (!mColumnsHidden[i])
                iWidth += mColumnsWidth[i];

        // special case when merged row is longer than regular row
        if (m_iMaxMergedRowWidth != 0 && mColumnsWidth[0] + m_iMaxMergedRowWidth > iWidth) {
            final int ichWidth = 5; // plus one character
            iWidth = mColumnsWidth[0] + m_iMaxMergedRowWidth + ichWidth;
        }
        return iWidth;
    }

    private int getGridHeight() {
        // Hidden rows add nothing; the 4 pixels are the same margin as for the width.
        int iHeight = 4;
        for (int i = 0; i < mRowNumber; i++)
            if (!isRowHidden(i))
                iHeight += mRowsHeights.get(i);
        return iHeight;
    }

    private void initPaintComponents() {
        // grid lines
        mGridPaint = new TextPaint();
        mGridPaint.setAntiAlias(false);
        mGridPaint.setStrokeWidth(1.0f);
        mGridPaint.setColor(0x77000000);
        mGridPaint.setStyle(Paint.Style.STROKE);

        // grid border
        m_BorderPaint = new Paint();
        m_BorderPaint.setAntiAlias(true);
        m_BorderPaint.setColor(Color.BLACK);
        m_BorderPaint.setStyle(Paint.Style.STROKE);
        m_BorderPaint.setStrokeWidth(2.0f);

        // focused cells
        m_FocusPaint = new Paint();
        m_FocusPaint.setAntiAlias(true);
        m_FocusPaint.setColor(Color.BLUE);
        m_FocusPaint.setStyle(Paint.Style.STROKE);
        m_FocusPaint.setStrokeWidth(2.0f);

        // selected row
        m_SelectedRowPaint = new Paint();
        m_SelectedRowPaint.setAntiAlias(false);
        m_SelectedRowPaint.setColor(0x9900FF00);
        m_SelectedRowPaint.setStyle(Paint.Style.FILL);
        m_SelectedRowPaint.setStrokeWidth(1.0f);

        // merged row
        m_MergedRowPaint = new Paint();
        m_MergedRowPaint.setAntiAlias(false);
        m_MergedRowPaint.setColor(Color.YELLOW);
        m_MergedRowPaint.setStyle(Paint.Style.FILL);
        m_MergedRowPaint.setStrokeWidth(1.0f);

        // text
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeWidth(1.0f);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(mTextSize);

        mTextPaint.getFontMetrics();

        // calculate the maximum cursor height to fit any font
        m_iRowHeight = getTextSize( mTextPaint );

        // header
        int colors[] = new int[3];
        colors[0] = 0xFFFFFFFF;
        colors[1] = 0xFF888888;
        colors[2] = 0xFF888888;
        // Construct the Gradient object
        mHeaderGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * The row height that fits any glyph of the font: |top| + bottom + |descent|. For example, top
     * -20, bottom 5 and descent 4 give 29.
     */
    private int getTextSize( Paint paintText ) {
        Paint.FontMetrics fm = paintText.getFontMetrics();
        int iHeight = (int) ( Math.abs(fm.top) + fm.bottom + Math.abs(fm.descent) );
        return iHeight;
    }

    /**
     * flX and flY are positive scroll distances. Culling and the border use the display size
     * rather than the view size.
     */
    private void drawGrid(final Canvas canvas, float flX, float flY) {
        int idisplayWidth = m_Display.getWidth();
        int idisplayHeight = m_Display.getHeight();

        // in case rows fit into view, do not scroll them up
        if (mGridWidth < idisplayWidth )
            flX = 0;

        if ( mGridHeight+DEFAULT_TITLE_HEIGHT < idisplayHeight )
            flY = 0;

        // entire rectangle
        float flX2 = getColumnOffset( mColumnsWidth.length-1 ) - flX + DEFAULT_PAD;
        float flY2 = Math.min( mGridHeight, idisplayHeight-mTitleHeight ) - DEFAULT_PAD;

        // border rectangle of everything
        m_BorderPaint.setStyle(Paint.Style.FILL);
        m_BorderPaint.setColor(Color.WHITE);
        canvas.drawRect( DEFAULT_PAD, DEFAULT_PAD, flX2, flY2, m_BorderPaint );
        m_BorderPaint.setStyle(Paint.Style.STROKE);
        m_BorderPaint.setColor(Color.BLACK);
        canvas.drawRect(DEFAULT_PAD, DEFAULT_PAD, idisplayWidth - DEFAULT_PAD, idisplayHeight - mTitleHeight - DEFAULT_PAD, m_BorderPaint);

        // starting row and column
        int iStartRow = getRowFromOffsetY(flY);
        int iStartCol = getColumnFromOffsetX(flX);

        mGridPaint.setColor(Color.BLACK);
        // draw vertical lines
        for (int x = iStartCol; x < mColumnsWidth.length; x++) {
            // skip hidden columns
            if (mColumnsHidden[x])
                continue;

            // getColumnOffset gives the right edge, so each line marks a column's right side; the
            // left edge of column 0 is the border.
            int iColOffset = getColumnOffset(x);

            // next column is out of the grid
            if (iColOffset > idisplayWidth + flX + DEFAULT_PAD)
                break;

            float flX1 = iColOffset - flX + DEFAULT_PAD;
            canvas.drawLine(flX1, DEFAULT_PAD, flX1, flY2, mGridPaint);
        }
        // draw cell contents
        if (mGridCallback != null) {
            for (int y = iStartRow; y < mRowsHeights.size(); y++) {
                // skip hidden rows
                if (isRowHidden(y))
                    continue;

                int iRowOffset = getRowOffset(y);

                // A null row is skipped but still takes up its height in the layout.
                String[] row = mGridCallback.getRow(y);
                if (row == null)
                    continue;

                String[] rowdata = row;

                // next row is out of the grid
                if (iRowOffset > idisplayHeight + flY + mTitleHeight + DEFAULT_PAD)
                    break;

                for (int x = iStartCol; x < mColumnsWidth.length; x++) {
                    // skip hidden columns
                    if (mColumnsHidden[x])
                        continue;

                    // Left edge of the cell: right edge minus width.
                    int iColOffset = getColumnOffset(x) - mColumnsWidth[x];
                    int iTextOffset = DEFAULT_PAD;

                    // next column is out of the grid
                    if (iColOffset > idisplayWidth + flX + DEFAULT_PAD)
                        break;

                    // draw row header depending on first row and column
                    if ((y == 0 || x == 0)) {
                        // When merged rows widen the grid, the last header cell's gradient is
                        // stretched from the previous column's edge to the grid's right side.
                        if ( y == 0 && m_iMaxMergedRowWidth > 0 && x==mColNumber-1) {
                            // in case we have a header with merged cells where its width is bigger than mColumnsWidth[x]
                            // start at the end of the previous column
                            iColOffset = getColumnOffset(x - 1);
                            drawGradient(canvas, iColOffset - flX + DEFAULT_PAD + 1, iRowOffset - mRowsHeights.get(y) - flY + DEFAULT_PAD, mGridWidth - iColOffset - DEFAULT_PAD - DEFAULT_PAD, mRowsHeights.get(y));
                        } else
                            drawGradient(canvas, iColOffset - flX + DEFAULT_PAD + 1, iRowOffset - mRowsHeights.get(y) - flY + DEFAULT_PAD, mColumnsWidth[x] - 1, mRowsHeights.get(y));
                    }

                    int iColor = mGridCallback.getCellColor(y, x);
                    mTextPaint.setColor(iColor);

                    // get font style to use in text painting
                    int iStyle = mGridCallback.getCellFontStyle(y, x);
                    int iFlags = Paint.ANTI_ALIAS_FLAG;
                    if ((iStyle & Typeface.BOLD) == Typeface.BOLD)
                        iFlags |= Paint.FAKE_BOLD_TEXT_FLAG;
                    if ((iStyle & Typeface.BOLD) == 4)
                        iFlags |= Paint.UNDERLINE_TEXT_FLAG;

                    // setFlags replaces all flags, so styles never carry over from the previous
                    // cell.
                    mTextPaint.setFlags(iFlags);

                    // first draw image, then text
                    Drawable dw = mGridCallback.getCellImage(y, x);
                    // Images are drawn 32x32 at the cell's top-left, and the text moves right by
                    // the same 35 pixels that recalculateGrid adds to the width.
                    if (dw != null) {
                        dw.setBounds((int) (iColOffset - flX + DEFAULT_PAD), (int) (iRowOffset - mRowsHeights.get(y) - flY + DEFAULT_PAD), (int) (iColOffset - flX + DEFAULT_PAD) + 32, (int) (iRowOffset - mRowsHeights.get(y) - flY + DEFAULT_PAD) + 32);
                        dw.draw(canvas);
                        iTextOffset += 32 + DEFAULT_PAD + 1;
                    }

                    // check if the selected line
                    if (y == mSelectedRow  )
                        canvas.drawRect(iColOffset + 2 + DEFAULT_PAD - flX, iRowOffset + 2 + DEFAULT_PAD - flY - mRowsHeights.get(y), mColumnsWidth[x] + iColOffset + DEFAULT_PAD - 1 - flX, iRowOffset + DEFAULT_PAD - 1 - flY, m_SelectedRowPaint);

                    // draw rect around focused cell's text
                    if (x!=0 && y!=0 && y == mFocusedRow && x==mFocusedCol)
                        canvas.drawRect(iColOffset + 2 + DEFAULT_PAD - flX, iRowOffset + 2 + DEFAULT_PAD - flY - mRowsHeights.get(y), iColOffset + mColumnsWidth[x] + DEFAULT_PAD - 1 - flX, iRowOffset + DEFAULT_PAD - 1 - flY, m_FocusPaint );

                    final String strData = (rowdata[x] == null ? "" : rowdata[x]);

                    StaticLayout staticL = null;

                    // draw merged rows, otherwise draw cells
                    if (isRowMerged(y) && x != 0) {
                        canvas.drawRect(iColOffset + 2 + DEFAULT_PAD - flX, iRowOffset + 1 + DEFAULT_PAD - flY - mRowsHeights.get(y), iColOffset + mGridWidth - mColumnsWidth[0] + DEFAULT_PAD - 4 - flX, iRowOffset + DEFAULT_PAD - flY, m_MergedRowPaint);
                        staticL = new StaticLayout(strData, mTextPaint, mGridWidth - mColumnsWidth[0], Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                    } else
                        staticL = new StaticLayout(strData, mTextPaint, mColumnsWidth[x], Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

                    // Save and restore keep each cell's translation from shifting the next cell.
                    canvas.save();
                    // Moves to the cell's left edge plus the image offset plus 5. Vertically it
                    // starts at the row top, moves down by half the negative ascent and up by the
                    // descent; for example, ascent -16 and descent 4 give top + 4.
                    canvas.translate(iColOffset - flX + iTextOffset + 5, iRowOffset - flY - mRowsHeights.get(y) - mTextPaint.descent() - mTextPaint.ascent() / 2);

                    // draw text within its layout
                    staticL.draw(canvas);

                    canvas.restore();

                    // for merged row we only need to run this loop once
                    if (isRowMerged(y) && x != 0)
                        break;
                }
            }
        }

        // draw horizontal lines here above all cells like a transparent grid
        for (int y = iStartRow; y < mRowsHeights.size(); y++) {
            // skip hidden rows
            if (isRowHidden(y))
                continue;

            int iRowOffset = getRowOffset(y);

            // next row is out of the grid
            if (iRowOffset > idisplayHeight + flY + mTitleHeight + DEFAULT_PAD)
                break;

            canvas.drawLine(
                    DEFAULT_PAD, DEFAULT_PAD + (iRowOffset - flY),
                    Math.min(mGridWidth, idisplayWidth) - DEFAULT_PAD,
                    DEFAULT_PAD + (iRowOffset - flY), mGridPaint);
        }
    }

    /*
    Vertical lines in merged cells.
    This function draws the vertical column lines of the grid
     */
    private void hideLinesInMergedRows(final Canvas canvas, int iStartRow, int iStartCol, float flX, float flY) {
        if (mRowsMerged.size() == 0)
            return;

        int idisplayWidth = m_Display.getWidth();
        int idisplayHeight = m_Display.getHeight();

        for (int x = iStartCol; x < mColumnsWidth.length; x++) {
            // skip hidden columns
            if (mColumnsHidden[x])
                continue;

            final int iColOffset = getColumnOffset(x);

            // next column is out of the grid
            if (iColOffset > flX + idisplayWidth + DEFAULT_PAD)
                break;

            final float flX1 = iColOffset - flX + DEFAULT_PAD;

            canvas.drawLine(flX1, DEFAULT_PAD, flX1, Math.min(mGridHeight, idisplayHeight - mTitleHeight) - DEFAULT_PAD, mGridPaint);
        }
    }

    /*
    gets row number from offset
     */
    private int getRowFromOffsetY( float flY ) {
        int iRow = 0;

        int iOffset = 0;

        for (int row = 0; row < mRowsHeights.size(); row++) {
            // skip hidden rows
            if (isRowHidden(row))
                continue;

            iOffset += mRowsHeights.get(row);
            if (flY < iOffset) {
                iRow = row;
                break;
            }
        }
        return iRow;
    }

    /*
    gets column number from offset
     */
    private int getColumnFromOffsetX( float flX ) {
        int iCol = 0;

        int iOffset = 0;

        for (int col=0; col < mColumnsWidth.length; col++) {
            // skip hidden columns
            if (mColumnsHidden[col])
                continue;

            iOffset += mColumnsWidth[col];
            if (flX < iOffset) {
                iCol = col;
                break;
            }
        }
        return iCol;
    }

    /*
    calculate row offset by its number based whether it's hidden or not
     */
    private int getRowOffset( int iRow ) {
        int iY = 0;
        for (int row=0;row<=iRow;row++)
            if (!isRowHidden(row))
            iY += mRowsHeights.get(row);
        return iY;
    }

    /*
    calculate column offset by its number
     */
    private int getColumnOffset( int iCol ) {
        int iX = 0;
        for( int col=0; col<=iCol; col++ )
            if ( !mColumnsHidden[col] )
            iX += mColumnsWidth[col];

        // for the last column
        if ( iCol == mColumnsWidth.length-1 )
        {
            if ( m_iMaxMergedRowWidth > 0 && iX < mColumnsWidth[0]+m_iMaxMergedRowWidth )
                iX = mColumnsWidth[0]+m_iMaxMergedRowWidth;
        }

        return iX;
    }

    /**
     * Widest line in pixels; 0 for null or empty text.
     */
    public int getTextWidth( String strText ) {
        int iWidth = 0;
        if ( strText != null && strText.length()>0 ) {
            String straText[] = strText.split("\n");
            for( int i=0; i<straText.length; i++  ) {
                int iLen = (int) mTextPaint.measureText( straText[i] );
                if ( iLen > iWidth )
                    iWidth = iLen;
            }
        }
        return iWidth;
    }

    /**
     * Sums descent - ascent for each line, then removes one trailing descent. For example, 2 lines
     * with ascent -16 and descent 4 give 40 - 4 = 36. Empty or null text gets m_iRowHeight.
     */
    private int getTextHeight( String strText ) {
        int height = 0;

        if ( strText != null && strText.length()>0 ) {
            Rect rt = new Rect();
            final String[] straText = strText.split("\n");

            for (String line : straText) {
                mTextPaint.getTextBounds(line, 0, line.length(), rt);
                height += (int)( mTextPaint.descent() - mTextPaint.ascent() );
            }
            height = (int) (height - mTextPaint.descent());
        } else
            height = m_iRowHeight;
        return height;
    }

    /**
     * Tallest cell of the row; null cells count as one default row height.
     */
    private int getRowHeight( String[] straText ) {
        int iHeight = 0;
        for( int i=0; i<straText.length; i++  ) {
            int iTextHeight = getTextHeight( straText[i] );
            if ( iTextHeight > iHeight )
                iHeight = iTextHeight;
        }
        return iHeight;
    }

    /**
     * Widths and heights are rebuilt for the new size, but the view is not redrawn here.
     */
    public void setTextSize( int iTextSize ) {
        mTextSize = iTextSize;
        mTextPaint.setTextSize( mTextSize );

        recalculateGrid();
    }

    /**
     * Scroll view to row number
     * @param iRow row number
     */
    public void scrollToRow( int iRow ) {
        // get row offset y from starting y
        int iOffsetY = -getRowOffset(iRow)-(int)mY;

        // start scrolling to desired pos
        mScroller.startScroll( (int)mX, (int)mY, 0, getHeight() + iOffsetY );
    }

    /**
     * Scroll view to column number
     * @param iCol column number
     */
    public void scrollToCol( int iCol ) {
        mX = 0;
        mY = 0;

    }

    public void setTitleHeight( int iHeight ) {
        mTitleHeight = iHeight;
    }

    /**
     * Resets the grid completely to the new values
     * @param iRowNum   row quantity
     * @param iColNum   columnt quantity
     */
    public void initGrid(final int iRowNum, final int iColNum ) {
        MainActivity.gLogger.putt( "Scroll.initGrid: %dx%d\n", iRowNum, iColNum );

        // recalculated from merged rows exceeding the main grid columns width
        m_iMaxMergedRowWidth = 0;

        mRowNumber = iRowNum;
        mColNumber = iColNum;

        // some default numbers, used mainly for popup window placement
        mFocusedRow = mRowNumber-1;
        // Focus starts on the last row and column 1.
        mFocusedCol = 1;

        // Every row needs a height entry before recalculation, because recalculateGrid only
        // replaces existing entries with set.
        mRowsHeights.clear();

        // mColNumber equals to number of columns, not their width in pixels
        mColumnsWidth = new int[ mColNumber ];

        // one flag per column
        mColumnsHidden = new boolean[mColNumber];

        // no rows are hidden initially
        mRowsHidden = new SparseBooleanArray();
        // no rows are merged initially
        mRowsMerged = new SparseBooleanArray();

        // must do otherwise lines are not drawn and text is near top, cannot add after as it does not shift text
        for (int i = 0; i < iRowNum; i++)
            mRowsHeights.add( m_iRowHeight );

        // basic values for grids
        for (int i = 0; i < mColNumber; i++) {
            mColumnsWidth[i] = DEFAULT_COL_WIDTH;
            mColumnsHidden[i] = false;
        }

        // make some values according to current font
        if ( mRowNumber > 0 )
            recalculateGrid();
        else
            MainActivity.gLogger.putt( "can't recalculate grid with 0 rows\n" );

        // reset scroll position
        mScroller.startScroll(0, 0, 0, 0);
    }

    public void addRow() {
        mRowsHeights.add( m_iRowHeight );
        mRowNumber++;

        // recalculate previous and new row
        recalculateRow( mRowNumber-2 );
        recalculateRow( mRowNumber-1 );

        invalidate();
    }

    /**
     * Add rows
     * @param iNum rows to add
     */
    public void addRows(int iNum) {
        for ( int i=0; i<iNum; i++ ) {
            mRowsHeights.add( m_iRowHeight );
            mRowNumber++;

            // Only the new rows are measured, and they can only widen columns.
            recalculateRow( mRowNumber-1 );
        }

        invalidate();
    }

    /**
     * Only heights and the count are cleared; column widths, hidden and merged flags, and the
     * cached grid size stay as they were.
     */
    public void removeRows() {
        mRowsHeights.clear();
        mRowNumber = 0;
    }

    /**
     * Remove row by the index
     * @param iRow row index
     */
    public void removeRow(int iRow) {
        // A height entry is removed only for indexes 1 to mRowNumber-1. The focus moves up when it
        // was at or below the removed row.
        if ( iRow < mRowNumber && iRow>0 )
            mRowsHeights.remove( iRow );

        // update focused row because it cannot be bigger than row numbers
        if ( mFocusedRow >= iRow )
            mFocusedRow--;

        mRowNumber--;

        recalculateGrid();
    }

    /*
    recalculate widths and heights of all rows and columns
     */
    public void recalculateGrid() {
        for (int x = 0; x < mColumnsWidth.length; x++)
            mColumnsWidth[x] = 0;

        // get maximum column widths relying on table rows
        // however this.mRowsHeights must've been filled at initGrid()
        // all rows contain same number of columns
        for (int y = 0; y < mRowsHeights.size(); y++) {
            // Stops at the first row the callback returns as null; that row and every later row
            // keep their previous heights.
            String row[] = mGridCallback.getRow(y);
            if (row == null)
                break;

            // replace row height with added empty space
            int iTextHeight = this.getRowHeight(row);
            mRowsHeights.set(y, iTextHeight + 16);

            // go thru each column in a row
            for (int x = 0; x < mColumnsWidth.length; x++) {
                // Each row returned by the callback must hold at least one entry per column, or
                // indexing row[x] fails.
                int iTextWidth = this.getTextWidth(row[x]);
                Drawable dw = mGridCallback.getCellImage(y, x);
                if (dw != null)
                    iTextWidth += 32 + DEFAULT_PAD + 1;

                if (!isRowMerged(y) || x == 0) {
                    if (mColumnsWidth[x] < iTextWidth + 5)
                        mColumnsWidth[x] = iTextWidth + 5;
                }

                // track the widest merged row
                if (isRowMerged(y) && m_iMaxMergedRowWidth < iTextWidth + 5)
                    m_iMaxMergedRowWidth = iTextWidth + 5;

                // empty column gets the default width
                if (mColumnsWidth[x] == 5)
                    mColumnsWidth[x] = 100;
            }
        }
        mGridWidth = getGridWidth();
        mGridHeight = getGridHeight();
    }

    /**
     * Recalculate specific row number
     * @param iRow row number
     */
    public void recalculateRow( int iRow ) {
        MainActivity.gLogger.putt( "recalculateRow (%d) [BEGIN]\n", iRow );

        // Rows beyond the count or returned as null leave all sizes unchanged.
        if ( iRow >= mRowNumber )
        {
            MainActivity.gLogger.putt( "recalculateRow [INTERRUPT]\n" );

            return;
        }

        String row[] = mGridCallback.getRow(iRow);

        if ( row == null ) {
            MainActivity.gLogger.putt( "recalculateRow [INTERRUPT]\n" );
            return;
        }

        // replace row height with added empty space
        int iTextHeight = this.getRowHeight(row);
        mRowsHeights.set(iRow, iTextHeight + 16);

        // go thru each column in a row
        for (int x = 0; x < mColumnsWidth.length; x++) {
            int iTextWidth = this.getTextWidth( row[x] );
            Drawable dw = mGridCallback.getCellImage( iRow, x );
            if ( dw != null )
                iTextWidth += 32+ DEFAULT_PAD +1;

            if ( !isRowMerged(iRow) || x==0 )
                if ( mColumnsWidth[x] < iTextWidth + 5)
                    mColumnsWidth[x] = iTextWidth + 5;

            // track the widest merged row
            if ( isRowMerged( iRow ) && m_iMaxMergedRowWidth < iTextWidth + 5 )
                m_iMaxMergedRowWidth = iTextWidth + 5;

            // empty column gets the default width
            if ( mColumnsWidth[x] == 5 )
                mColumnsWidth[x] = 100;
        }

        mGridWidth = getGridWidth();
        mGridHeight = getGridHeight();

        MainActivity.gLogger.putt( "recalculateRow [END]\n" );
    }

    /**
     * Recalculate specific column number
     * @param iRow row number
     * @param iCol column number
     */
    public void recalculateColumn( int iRow, int iCol ) {
            String strText = mGridCallback.getCellText( iRow, iCol );

            Drawable dw = mGridCallback.getCellImage( iRow, iCol );

            int iTextWidth = 0;

            if ( strText != null )
                iTextWidth = getTextWidth( strText );

            if ( dw != null )
                iTextWidth += 32;

            if ( !isRowMerged(iRow) || iCol==0 )
                if ( mColumnsWidth[iCol] < iTextWidth + 5)
                    mColumnsWidth[iCol] = iTextWidth + 5;

            // track the widest merged row
            if ( isRowMerged( iRow ) && m_iMaxMergedRowWidth < iTextWidth + 5 )
                m_iMaxMergedRowWidth = iTextWidth + 5;

            // empty column gets the default width
            if ( mColumnsWidth[iCol] == 5 )
                mColumnsWidth[iCol] = 100;

            // Only multi-line text changes the row height, to lines times the default row height;
            // the grid height is not recomputed here.
            if ( strText != null && strText.contains("\n") ) {
                String straText[] = strText.split("\n");
                mRowsHeights.set(iRow, straText.length*m_iRowHeight);
            }

            mGridWidth = getGridWidth();
    }

    /**
     * Current active selected row number
     * @return row number
     */
    public int getSelectedRow() {
        return mSelectedRow;
    }

    /**
     * Get selected column
     * @return column number
     */
    public int getSelectedCol() {
        return mSelectedCol;
    }

    /**
     * Set selected row number
     * @param iRow row number
     */
    public void setSelectedRow( int iRow ) {
        mSelectedRow = iRow;
    }

    /**
     * Current focused row
     * @return row number
     */
    public int getFocusedRow() {
        return mFocusedRow;
    }
    public void setFocusedRow( int iRow ) {
        mFocusedRow = iRow;
    }

    /**
     * Current focused column
     * @return column number
     */
    public int getFocusedCol() {
        return mFocusedCol;
    }
    /**
     * Unlike setFocusedRow, this redraws immediately.
     */
    public void setFocusedCol( int iCol ) {

        mFocusedCol = iCol;
        invalidate();
    }

    /*
    gets column/row pattern row background gradient
     */
    private void drawGradient(Canvas canvas, float left, float top, int width, int height) {
        // One drawable is reused for every header cell, so size and bounds are set on each call.
        mHeaderGrad.setSize(width, height);
        mHeaderGrad.setBounds((int) left, (int) top, (int) left + width, (int) top + height);
        mHeaderGrad.draw(canvas);
    }

    /**
     * Allow or disallow user to edit spreadsheet text, "on" by default
     * @param bAllowEditing true == allow, false == disallow
     */
    public void allowEditing( boolean bAllowEditing ) {
        m_bAllowEditing = bAllowEditing;
    }

    /**
     * Start edit according to provided or calculated coordinates
     * @param left custom left offset, optional
     * @param top custom top offset, optional
     */
    private void startEdit( float left, float top ) {
        // get float absolute offset
        float flX = -mX * mScale;
        float flY = -mY * mScale;

        // get grid top offset, it's dynamic
        int iTop = mGridCallback.getTop();

        // get grid row number
        int iStartRow = getRowFromOffsetY((top-iTop) + flY);

        // get column based on x offset
        int iStartCol = getColumnFromOffsetX(left + flX);

        // Headers and taps past the last row or column open no editor.
        if (iStartRow == 0 || iStartCol == 0)
            return;

        Log.d("Scroll", "onEdit column "+iStartCol);
        Log.d("Scroll", "onEdit row "+iStartRow);

        MainActivity.gLogger.putt( "startEdit %d, %d\n", iStartRow, iStartCol );

        int iRowOffset = getRowOffset( iStartRow ) - mRowsHeights.get(iStartRow);
        int iColOffset = getColumnOffset( iStartCol ) - mColumnsWidth[iStartCol] + DEFAULT_PAD;

        if ( mPopupWindow == null || !mPopupWindow.isShowing() ) {

            // Passing -1 for either coordinate opens nothing.
            if (left != -1 && top != -1) {

                mEdit = new EditText(getContext());
                final String strOldText = mGridCallback.getCellText( iStartRow, iStartCol );

                mEdit.setText(strOldText);

                mEdit.setLongClickable(true);

                // The editor is sized to the cell at unscaled size and placed at the cell's
                // top-left, shifted by the scroll and the grid's top.
                mPopupWindow = new PopupWindow(mEdit,
                        mColumnsWidth[iStartCol],
                        mRowsHeights.get(iStartRow)+1,
                        true);
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setContentView(mEdit);
                mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

                mPopupWindow.setSoftInputMode(255);

                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Only text that differs from the original, with null treated as empty,
                        // reaches onEditFinish and triggers a full recalculation; the view is
                        // redrawn either way.
                        String strData = mEdit.getText().toString();
                        String strPrevious = strOldText == null ? "" : strOldText;

                        if ( !strPrevious.contentEquals(strData) ) {
                            mGridCallback.onEditFinish(iStartRow, iStartCol, strData);

                            recalculateGrid();
                        }

                        invalidate();
                    }
                });

                ColorDrawable dw = new ColorDrawable(-16711936);

                mPopupWindow.setBackgroundDrawable(dw);
                mPopupWindow.showAtLocation(
                        this,
                        Gravity.START | Gravity.TOP,
                        iColOffset-(int)flX,
                        iRowOffset-(int)flY +iTop + DEFAULT_PAD);

                mEdit.setFocusable(true);
                mEdit.setFocusableInTouchMode(true);
                mEdit.setBackgroundResource(R.drawable.edit);
                mEdit.setInputType( InputType.TYPE_TEXT_FLAG_CAP_WORDS );

                mEdit.setTextSize(15);

                // put cursor always to the right side
                if ( strOldText != null && strOldText.length()>0 )
                    mEdit.setSelection( strOldText.length() );

                // iMgr must be assigned by the owner before any edit starts.
                iMgr.showSoftInput( mEdit, InputMethodManager.SHOW_FORCED );

                iMgr.showSoftInputFromInputMethod( mEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED );
                iMgr.toggleSoftInput( 0, 0 );
            }
        }
    }

    /**
     * Insert text into a current selected cell
     * @param strText text to add
     */
    public void insertIntoEditCell(String strText) {
        // Text is appended only while the editor is on screen.
        if ( mEdit!=null && mEdit.isShown() )
            mEdit.append(strText);
    }

    /**
     * Returns value whether edit mode is active or not
     * @return "true" if popup window is shown, "false" otherwise
     */
    @Override
    public boolean isInEditMode() {
        // This overrides View.isInEditMode; here it reports whether the cell editor popup is
        // showing.
        return mPopupWindow!=null && mPopupWindow.isShowing();
    }

    /**
     * Hide edit box if it's open
     */
    public void stopEdit() {
        if  ( mPopupWindow != null && mPopupWindow.isShowing() )
            mPopupWindow.dismiss();
    }

    /**
     * Show or hide specified column
     * @param iColNum column number which is starting from zero
     * @param bHidden false == this column will be shown on grid, true == opposite
     * @return true if column was hidden or shown successfully, false if column number exceeded bounds
     */
    public boolean setColumnHidden( int iColNum, boolean bHidden ) {
        if ( iColNum < 0 )
            return false;

        // if array index is out of its bounds exception will be thrown, return false
        try {
            // An index past the last column raises an exception, which is reported as false.
            mColumnsHidden[iColNum] = bHidden;
        } catch (Exception e) {
            return false;
        }

        // width, height changed while hiding or showing rows and columns
        recalculateGrid();
        invalidate();
        return true;
    }

    /**
     * Show or hide specified row
     * @param iRowNum row number which is starting from zero
     * @param bHidden false == this row will be shown on grid, true == opposite
     */
    public void setRowHidden( int iRowNum, boolean bHidden ) {
        // Any index is accepted. Unhiding removes the key, and both cases recalculate and redraw.
        if ( bHidden )
            mRowsHidden.put(iRowNum, true);
        else
            mRowsHidden.delete(iRowNum);

        recalculateGrid();
        invalidate();
    }

    /**
     * Check whether specified row is hidden or not
     * @param iRowNum row number
     * @return true if hidden, otherwise false
     */
    private boolean isRowHidden( int iRowNum ) {
        // SparseBooleanArray returns false for absent keys, so unknown rows count as visible.
        return mRowsHidden.get( iRowNum );
    }

    /**
     * Set specified row merged or not, by default it's false
     * @param iRowNum row number to change
     * @param bMerged false == this row will be displayed as not merged, true == opposite
     */
    public void setRowMerged( int iRowNum, boolean bMerged ) {
        // add or remove row from the array
        if ( bMerged )
            mRowsMerged.put(iRowNum,true);
        else
            mRowsMerged.delete(iRowNum);

        recalculateGrid();
        invalidate();
    }

    /**
     * Get specified row merged information
     * @param iRowNum row number to check if merged or not
     * @return true if merged, false otherwise
     */
    private boolean isRowMerged( int iRowNum ) {
        // Absent keys read as false, so rows are unmerged by default.
        return mRowsMerged.get( iRowNum );
    }
}
