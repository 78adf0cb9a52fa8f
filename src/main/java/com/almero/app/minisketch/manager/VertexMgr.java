/*
 * Keeps a process-wide record of drawn strokes and renders it onto four bitmaps of different pixel
 * sizes, one per VertexObjType surface. Each touch point is scaled into every surface's coordinate
 * space, appended to that surface's vertex list and drawn as one smoothed segment, so the four
 * lists grow in step. Every thousand vertices, BackupThreads render the list so far for the three
 * non-original surfaces into one of two pixel buffers per surface. Undo removes the last stroke,
 * restores the newest usable buffer and replays only later vertices. getInstance(Context) must run
 * before the other static methods.
 */
package com.almero.app.minisketch.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;

import com.almero.app.minisketch.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class VertexMgr {

    private static final String TAG = "miniSketch";

    /**
     * Indexes into mVertexObj and both thread arrays; VERTEX_OBJ_TYPE_MAX sizes those arrays and
     * bounds every loop over surfaces.
     */
    public interface VertexObjType {
        int VERTEX_OBJ_ORIGINAL = 0;
        int VERTEX_OBJ_AOT = 1;
        int VERTEX_OBJ_FULL_AOT_PORT = 2;
        int VERTEX_OBJ_FULL_AOT_LAND = 3;
        
        int VERTEX_OBJ_TYPE_MAX = 4;
    }
    
    /**
     * Touch phase stored with each vertex; a DOWN vertex starts a stroke, so drawing never joins
     * it to the vertex before it and undo deletes back to it.
     */
    public interface VertexActType {
        int VERTEX_ACT_DOWN = 0;
        int VERTEX_ACT_MOVE = 1;
        int VERTEX_ACT_UP = 2;
    }

    /**
     * Stroke width given to AOT surface vertices; the other three surfaces get PEN_WIDTH_MAX.
     */
    private final static int PEN_WIDTH_DEFAULT = 8;

    private static final int PEN_WIDTH_MAX = 11;

    /**
     * Snapshot interval in vertices. A backup slot whose mIndex is BACKUP_INDEX * k - 1, such as
     * 999 or 1999, holds the rendering of vertices 0 through that index.
     */
    private static final int BACKUP_INDEX = 1000;

    /**
     * Singleton; null until getInstance(Context) runs and again after freeInstance().
     */
    private static VertexMgr mInstance = null;

    private Context mContext = null;

    private VertexObj[] mVertexObj = new VertexObj[VertexObjType.VERTEX_OBJ_TYPE_MAX];

    /**
     * Running slot-A backup thread per surface; entry 0 stays null because the ORIGINAL surface is
     * never backed up, and a thread sets its own entry back to null when it finishes.
     */
    private Thread[] thread_A = new Thread[VertexObjType.VERTEX_OBJ_TYPE_MAX];

    /**
     * Running slot-B backup thread per surface, handled the same way as thread_A.
     */
    private Thread[] thread_B = new Thread[VertexObjType.VERTEX_OBJ_TYPE_MAX];

    /**
     * Set true by clearResource and when undo empties a list; every addVertex sets it false.
     */
    private Boolean mIsClear = true;

    /**
     * Paint and path reused by drawBitmap and reDrawBitmap on the caller's thread; backup threads
     * draw with their own.
     */
    private Paint mPaint;
    private Path mPath;

    /**
     * Creates the instance on the first call only; later calls ignore the context and return the
     * existing instance.
     */
    public static VertexMgr getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VertexMgr(context);
            Log.d(TAG, "create instance");
        }
        
        return mInstance;
    }

    /**
     * Returns null if getInstance(Context) has not run yet or freeInstance() has been called.
     */
    public static VertexMgr getInstance() {

        return mInstance;
    }

    /**
     * Requires an existing instance. Each surface's clearResource recycles its bitmap, joins
     * pending backups and empties its list and slots before the singleton is dropped.
     */
    public static void freeInstance() {
        for (int i = 0; i < VertexObjType.VERTEX_OBJ_TYPE_MAX; i++) {
            mInstance.mVertexObj[i].clearResource();
        }
        mInstance = null;
    }

    /**
     * VertexMgr Class Constructor
     * 
     * @param context
     */
    private VertexMgr(Context context) {
        // The context is stored before the loop because getSketchWidth and getSketchHeight read
        // dimension resources through it.
        mContext = context;
        for (int i = 0; i < VertexObjType.VERTEX_OBJ_TYPE_MAX; i++) {
            mVertexObj[i] = new VertexObj(getSketchWidth(i), getSketchHeight(i));
        }

        mPath = new Path();
        initPaint();
    }

    /**
     * Empties every surface's vertex list and backup slots and erases the bitmaps, but keeps them
     * allocated for reuse.
     */
    public void clearResource() {
        for (int i = 0; i < VertexObjType.VERTEX_OBJ_TYPE_MAX; i++) {
            if (mVertexObj[i] != null) {
                mVertexObj[i].clear();
            }
        }

        mIsClear = true;
    }

    /**
     * Default stroke settings; setPaint overwrites color and width from each vertex before every
     * draw.
     */
    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3);
        mPaint.setMaskFilter(null);
        mPaint.setShader(null);
        mPaint.setColor(Color.BLACK);
        mPaint.setAlpha(0xFF);
    }

    public Boolean isClear() {
        return mIsClear;
    }

    /**
     * Records one touch point on all four surfaces and draws its segment on each. With isOffScreen
     * the point is read in ORIGINAL-surface pixels; otherwise it is read in the pixel space of
     * orgObjType. Undo later deletes back to the most recent DOWN vertex, so the action value
     * decides where a stroke begins.
     */
    public void addVertex(float x, float y, int color, float width, int type, int action, boolean isOffScreen, int orgObjType) {
        mIsClear = false;
        float x1, x2, x3, x4;
        float y1, y2, y3, y4;

        // Off-screen input is scaled from the ORIGINAL size and truncated to int, even for the
        // ORIGINAL surface itself.
        if (isOffScreen) {
            x1 = convertXFromOFFScreen(VertexObjType.VERTEX_OBJ_ORIGINAL, x, y);
            y1 = convertYFromOFFScreen(VertexObjType.VERTEX_OBJ_ORIGINAL, x, y);
            x2 = convertXFromOFFScreen(VertexObjType.VERTEX_OBJ_AOT, x, y);
            y2 = convertYFromOFFScreen(VertexObjType.VERTEX_OBJ_AOT, x, y);
            x3 = convertXFromOFFScreen(VertexObjType.VERTEX_OBJ_FULL_AOT_PORT, x, y);
            y3 = convertYFromOFFScreen(VertexObjType.VERTEX_OBJ_FULL_AOT_PORT, x, y);
            x4 = convertXFromOFFScreen(VertexObjType.VERTEX_OBJ_FULL_AOT_LAND, x, y);
            y4 = convertYFromOFFScreen(VertexObjType.VERTEX_OBJ_FULL_AOT_LAND, x, y);
        } else {
            // On-screen input is rescaled from orgObjType's size; on the surface equal to
            // orgObjType, x is kept as is and y is truncated to int.
            x1 = convertXFromONScreen(orgObjType, VertexObjType.VERTEX_OBJ_ORIGINAL, x, y);
            y1 = convertYFromONScreen(orgObjType, VertexObjType.VERTEX_OBJ_ORIGINAL, x, y);
            
            x2 = convertXFromONScreen(orgObjType, VertexObjType.VERTEX_OBJ_AOT, x, y);
            y2 = convertYFromONScreen(orgObjType, VertexObjType.VERTEX_OBJ_AOT, x, y);
            x3 = convertXFromONScreen(orgObjType, VertexObjType.VERTEX_OBJ_FULL_AOT_PORT, x, y);
            y3 = convertYFromONScreen(orgObjType, VertexObjType.VERTEX_OBJ_FULL_AOT_PORT, x, y);
            x4 = convertXFromONScreen(orgObjType, VertexObjType.VERTEX_OBJ_FULL_AOT_LAND, x, y);
            y4 = convertYFromONScreen(orgObjType, VertexObjType.VERTEX_OBJ_FULL_AOT_LAND, x, y);
        }
        
        // ORIGINAL, FULL_AOT_PORT and FULL_AOT_LAND vertices get PEN_WIDTH_MAX (11); AOT vertices
        // get PEN_WIDTH_DEFAULT (8).
        Vertex vt = new Vertex(x1, y1, color, PEN_WIDTH_MAX, type, action);
        mVertexObj[VertexObjType.VERTEX_OBJ_ORIGINAL].mVertexArr.add(vt);
        
        vt = new Vertex(x2, y2, color, PEN_WIDTH_DEFAULT, type, action);
        mVertexObj[VertexObjType.VERTEX_OBJ_AOT].mVertexArr.add(vt);

        vt = new Vertex(x3, y3, color, PEN_WIDTH_MAX, type, action);
        mVertexObj[VertexObjType.VERTEX_OBJ_FULL_AOT_PORT].mVertexArr.add(vt);

        vt = new Vertex(x4, y4, color, PEN_WIDTH_MAX, type, action);
        mVertexObj[VertexObjType.VERTEX_OBJ_FULL_AOT_LAND].mVertexArr.add(vt);

        // The four lists grow together, so the AOT list size serves as the vertex count for every
        // surface and drives both the log and the backup schedule.
        int index = mVertexObj[VertexObjType.VERTEX_OBJ_AOT].mVertexArr.size();
        
        if (index % 100 == 0) {
            Log.d(TAG, "addVertex index = " + Integer.toString(mVertexObj[VertexObjType.VERTEX_OBJ_AOT].mVertexArr.size()));
        }

        // Draws only the newest segment on each surface, ORIGINAL included, so bitmaps stay
        // current without a full replay.
        for (int i = 0; i < VertexObjType.VERTEX_OBJ_TYPE_MAX; i++) {
            drawBitmap(i);
        }

        // every BACKUP_INDEX vertices, snapshot the older backup slot in the background
        if ((index % BACKUP_INDEX) == 0) {
            System.gc();

            // The slot with the smaller or equal mIndex, the older or empty one, moves to the last
            // vertex, index - 1. Example: A=0, B=0 at 1000 gives A=999; at 2000 B becomes 1999; at
            // 3000 A becomes 2999.
            for (int i = 0; i < VertexObjType.VERTEX_OBJ_TYPE_MAX; i++) {
                if (i != VertexObjType.VERTEX_OBJ_ORIGINAL) {
                    if (mVertexObj[i].mBackBMP_A.mIndex <= mVertexObj[i].mBackBMP_B.mIndex) {
                        mVertexObj[i].mBackBMP_A.setIndex(index - 1);
                    } else {
                        mVertexObj[i].mBackBMP_B.setIndex(index - 1);
                    }
                }
            }

            // After the update the slot just moved holds the larger mIndex, so this picks that
            // slot's thread; the AOT surface's indices decide for surfaces 1 to 3, which the loop
            // above keeps in step.
            if (mVertexObj[VertexObjType.VERTEX_OBJ_AOT].mBackBMP_A.mIndex > mVertexObj[VertexObjType.VERTEX_OBJ_AOT].mBackBMP_B.mIndex) {
                for (int i = VertexObjType.VERTEX_OBJ_AOT; i < VertexObjType.VERTEX_OBJ_TYPE_MAX; i++) {
                    // Each thread renders vertices 0 through the slot's mIndex and copies the
                    // pixels into the slot's buffer; as a daemon it does not keep the JVM alive.
                    thread_A[i] = new BackupThread(0, i);
                    thread_A[i].setDaemon(true);
                    thread_A[i].start();
                }
            } else {
                for (int i = VertexObjType.VERTEX_OBJ_AOT; i < VertexObjType.VERTEX_OBJ_TYPE_MAX; i++) {
                    thread_B[i] = new BackupThread(1, i);
                    thread_B[i].setDaemon(true);
                    thread_B[i].start();
                }
            }
        }
    }

    /**
     * Removes the last stroke from every surface, walking back from the end and deleting vertices
     * up to and including the nearest DOWN, or the whole list if there is none. Surfaces 1 to 3
     * are then redrawn and their slots adjusted; ORIGINAL is rebuilt only in getOriBitmap. The
     * result and mIsClear reflect the last surface processed, FULL_AOT_LAND, and the result is
     * false when its list was already empty.
     */
    public boolean actionUndo() {
        boolean bResult = false;
        System.gc();

        for (int i = 0; i < VertexObjType.VERTEX_OBJ_TYPE_MAX; i++) {
            int index = mVertexObj[i].mVertexArr.size();
            if (index > 0) {
                // Backup threads read this list, so they finish before any vertex is removed.
                joinBackupThreads(i);
                // Example: DOWN, MOVE, MOVE, UP at indices 10 to 13 removes 13, 12 and 11, then
                // removes 10 and stops.
                for (int j = index - 1; j >= 0; j--) {
                    if (mVertexObj[i].mVertexArr.get(j).getAction() == VertexActType.VERTEX_ACT_DOWN) {
                        mVertexObj[i].mVertexArr.remove(j);
                        break;
                    } else {
                        mVertexObj[i].mVertexArr.remove(j);
                    }
                }

                if (mVertexObj[i].mVertexArr.size() == 0) {
                    mVertexObj[i].mVertexArr.clear();
                    mIsClear = true;
                } else {
                    mIsClear = false;
                }
                if(i == VertexObjType.VERTEX_OBJ_AOT){
                    Log.d(TAG, "actionUndo last index="+Integer.toString(mVertexObj[VertexObjType.VERTEX_OBJ_AOT].mVertexArr.size()));
                }
                // reDrawBitmap must come first: it restores from a slot before reDrawBackupBMP
                // clears or restarts those slots.
                if (i != VertexObjType.VERTEX_OBJ_ORIGINAL) {
                    reDrawBitmap(i);
                    reDrawBackupBMP(i);
                }
                bResult = true;
            } else {
                bResult = false;
            }
        }
        
        return bResult;
    }

    /**
     * Surface pixel width from dimension resources; an unknown type gives 0.
     */
    private int getSketchWidth(int type) {
        int width = 0;

        switch (type) {
        case VertexObjType.VERTEX_OBJ_ORIGINAL:
            width = mContext.getResources().getDimensionPixelSize(R.dimen.original_sketview_width);
            break;
        case VertexObjType.VERTEX_OBJ_AOT:
            width = mContext.getResources().getDimensionPixelSize(R.dimen.default_sketview_widht);
            break;
        case VertexObjType.VERTEX_OBJ_FULL_AOT_PORT:
            width = mContext.getResources().getDimensionPixelSize(R.dimen.full_port_sketview_width);
            break;
        case VertexObjType.VERTEX_OBJ_FULL_AOT_LAND:
            width = mContext.getResources().getDimensionPixelSize(R.dimen.full_land_sketview_width);
            break;
        }
        return width;
    }

    /**
     * Surface pixel height from dimension resources; an unknown type gives 0.
     */
    private int getSketchHeight(int type) {
        int height = 0;

        switch (type) {
        case VertexObjType.VERTEX_OBJ_ORIGINAL:
            height = mContext.getResources().getDimensionPixelSize(R.dimen.original_sketview_height);
            break;
        case VertexObjType.VERTEX_OBJ_AOT:
            height = mContext.getResources().getDimensionPixelSize(R.dimen.default_sketview_height);
            break;
        case VertexObjType.VERTEX_OBJ_FULL_AOT_PORT:
            height = mContext.getResources().getDimensionPixelSize(R.dimen.full_port_sketview_height);
            break;
        case VertexObjType.VERTEX_OBJ_FULL_AOT_LAND:
            height = mContext.getResources().getDimensionPixelSize(R.dimen.full_land_sketview_height);
            break;
        }
        return height;
    }

    /**
     * After undo, drops slots that cover vertices beyond the new end and rebuilds snapshots at
     * thousand-vertex boundaries below it. index is the last remaining vertex, and a slot is stale
     * when its mIndex is at or beyond it. The four checks run in order, each seeing indices
     * changed by the earlier ones. mIndex 0 marks an empty slot, since real snapshots sit at 999,
     * 1999 and so on.
     */
    private void reDrawBackupBMP(int type) {
        if (mVertexObj[type].mVertexArr.size() != 0) {
            int index = mVertexObj[type].mVertexArr.size() - 1;

            // Only B is stale. If A is empty or at 999 there is no earlier boundary, so B is just
            // emptied; otherwise B is rebuilt 1000 vertices before A. Example: A=2999, B=3999,
            // index 3499 sets B to 1999.
            if ((index > mVertexObj[type].mBackBMP_A.mIndex) && (index <= mVertexObj[type].mBackBMP_B.mIndex)) {
                if (mVertexObj[type].mBackBMP_A.mIndex == 0) {
                    mVertexObj[type].mBackBMP_B.clearBuf();
                } else if (mVertexObj[type].mBackBMP_A.mIndex == (BACKUP_INDEX - 1)) {
                    mVertexObj[type].mBackBMP_B.clearBuf();
                } else {
                    mVertexObj[type].mBackBMP_B.clearBuf();
                    mVertexObj[type].mBackBMP_B.setIndex(mVertexObj[type].mBackBMP_A.mIndex - BACKUP_INDEX);
                    thread_B[type] = new BackupThread(1, type);
                    thread_B[type].setDaemon(true);
                    thread_B[type].start();
                }
            }

            // Mirror case with only A stale; A is rebuilt 1000 vertices before B unless B is empty
            // or at 999.
            if ((index <= mVertexObj[type].mBackBMP_A.mIndex) && (index > mVertexObj[type].mBackBMP_B.mIndex)) {
                if (mVertexObj[type].mBackBMP_B.mIndex == 0) {
                    mVertexObj[type].mBackBMP_A.clearBuf();
                } else if (mVertexObj[type].mBackBMP_B.mIndex == (BACKUP_INDEX - 1)) {
                    mVertexObj[type].mBackBMP_A.clearBuf();
                } else {
                    mVertexObj[type].mBackBMP_A.clearBuf();
                    mVertexObj[type].mBackBMP_A.setIndex(mVertexObj[type].mBackBMP_B.mIndex - BACKUP_INDEX);
                    thread_A[type] = new BackupThread(0, type);
                    thread_A[type].setDaemon(true);
                    thread_A[type].start();
                }
            }

            // Both slots are stale and are emptied. When more than 1000 vertices remain, A goes to
            // the highest boundary below index and B to the one before it if that is above 1000.
            // Example: index 2500 gives A=1999 and B=999; index 1500 gives A=999 and leaves B
            // empty.
            if ((index <= mVertexObj[type].mBackBMP_A.mIndex) && (index <= mVertexObj[type].mBackBMP_B.mIndex)) {
                mVertexObj[type].mBackBMP_A.clearBuf();
                mVertexObj[type].mBackBMP_B.clearBuf();
                if (index > BACKUP_INDEX) {
                    mVertexObj[type].mBackBMP_A.setIndex(((index / BACKUP_INDEX) * BACKUP_INDEX - 1));
                    thread_A[type] = new BackupThread(0, type);
                    thread_A[type].setDaemon(true);
                    thread_A[type].start();
                    if (mVertexObj[type].mBackBMP_A.mIndex > BACKUP_INDEX) {
                        mVertexObj[type].mBackBMP_B.setIndex(mVertexObj[type].mBackBMP_A.mIndex - BACKUP_INDEX);
                        thread_B[type] = new BackupThread(1, type);
                        thread_B[type].setDaemon(true);
                        thread_B[type].start();
                    }
                }
            }

            // Catches both slots left empty, for example by the first two cases, while more than
            // 1000 vertices remain, and rebuilds them the same way.
            if ((mVertexObj[type].mBackBMP_A.mIndex == 0) && (mVertexObj[type].mBackBMP_B.mIndex == 0) && (index > BACKUP_INDEX)) {
                mVertexObj[type].mBackBMP_A.setIndex(((index / BACKUP_INDEX) * BACKUP_INDEX) - 1);
                thread_A[type] = new BackupThread(0, type);
                thread_A[type].setDaemon(true);
                thread_A[type].start();
                if (mVertexObj[type].mBackBMP_A.mIndex > BACKUP_INDEX) {
                    mVertexObj[type].mBackBMP_B.setIndex(mVertexObj[type].mBackBMP_A.mIndex - BACKUP_INDEX);
                    thread_B[type] = new BackupThread(1, type);
                    thread_B[type].setDaemon(true);
                    thread_B[type].start();
                }
            }
        }
    }

    /**
     * Returns the surface's live bitmap, which later drawing keeps changing.
     */
    public Bitmap getBitmap(int type) {

        return mVertexObj[type].mBitmap;
    }

    /**
     * actionUndo does not redraw the ORIGINAL bitmap, so it is replayed from all its vertices here
     * before being returned.
     */
    public Bitmap getOriBitmap() {
        reDrawBitmap(VertexObjType.VERTEX_OBJ_ORIGINAL);
        return mVertexObj[VertexObjType.VERTEX_OBJ_ORIGINAL].mBitmap;
    }

    /**
     * Draws only the segment that ends at the newest vertex. Nothing is drawn for fewer than two
     * vertices or when the newest one is a DOWN, because a stroke's first point has no segment
     * yet.
     */
    private void drawBitmap(int type) {
        Canvas canvas = null;
        float width = mVertexObj[type].mWidth;
        float height = mVertexObj[type].mHeight;

        ArrayList<Vertex> vertexArr = mVertexObj[type].mVertexArr;

        if (mVertexObj[type].mBitmap == null) {
            mVertexObj[type].mBitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
            mVertexObj[type].mCanvas = new Canvas(mVertexObj[type].mBitmap);
        }
        canvas = mVertexObj[type].mCanvas;

        int vertexArrSize = vertexArr.size();
        if (vertexArrSize > 1) {
            int index = vertexArrSize - 1;
            if (vertexArr.get(index).getAction() != VertexActType.VERTEX_ACT_DOWN) {
                float ax3 = vertexArr.get(index).getX();
                float ay3 = vertexArr.get(index).getY();

                float ax2 = vertexArr.get(index - 1).getX();
                float ay2 = vertexArr.get(index - 1).getY();

                // With no earlier vertex in the same stroke, the curve starts at the previous
                // point itself. Example: DOWN (0,0), MOVE (10,0), MOVE (10,10): the second vertex
                // draws from (0,0), control (0,0), to (5,0); the third from (5,0), control (10,0),
                // to (10,5), so pieces meet at midpoints.
                float ax1 = ax2;
                float ay1 = ay2;

                // At index 1 there is no vertex at index - 2 to read.
                if (index != 1) {
                    if (vertexArr.get(index - 1).getAction() != VertexActType.VERTEX_ACT_DOWN) {
                        ax1 = vertexArr.get(index - 2).getX();
                        ay1 = vertexArr.get(index - 2).getY();
                    }
                }

                setPaint(mPaint, type, index);

                // A DOWN immediately followed by UP is a tap, drawn as a single dot at the UP
                // point.
                if ((vertexArr.get(index - 1).getAction() == VertexActType.VERTEX_ACT_DOWN) && (vertexArr.get(index).getAction() == VertexActType.VERTEX_ACT_UP)) {
                    canvas.drawPoint(ax3, ay3, mPaint);
                } else {
                    mPath.reset();

                    mPath.moveTo((ax1 + ax2) / 2, (ay1 + ay2) / 2);
                    mPath.quadTo(ax2, ay2, (ax2 + ax3) / 2, (ay2 + ay3) / 2);

                    canvas.drawPath(mPath, mPaint);
                }
            }
        }
    }

    /**
     * Waits for the surface's running backup threads, so its vertex list and slot buffers are
     * never changed or read while a thread is still using them.
     */
    private void joinBackupThreads(int type) {
        Thread backupA = thread_A[type];
        Thread backupB = thread_B[type];
        if ((backupA == null || backupA.getState() == Thread.State.TERMINATED) && (backupB == null || backupB.getState() == Thread.State.TERMINATED)) {
        } else {
            if ((backupA != null) && (backupA.getState() != Thread.State.TERMINATED)) {
                try {
                    backupA.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if ((backupB != null) && (backupB.getState() != Thread.State.TERMINATED)) {
                try {
                    backupB.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds a surface's bitmap from its vertex list. The bitmap is erased or created; for
     * surfaces 1 to 3 the newest slot whose mIndex is below the list size is copied in and only
     * later vertices are replayed, while ORIGINAL always replays from the start. The caller has
     * joined the surface's backup threads, as actionUndo does before it removes vertices.
     */
    private void reDrawBitmap(int type) {
        ArrayList<Vertex> vertexArr = null;
        int start = 0;
        int vertexArrSize = 0;

        switch (type) {
        case VertexObjType.VERTEX_OBJ_AOT:
        case VertexObjType.VERTEX_OBJ_FULL_AOT_PORT:
        case VertexObjType.VERTEX_OBJ_FULL_AOT_LAND:
            if (mVertexObj[type].mBitmap != null) {
                mVertexObj[type].mBitmap.eraseColor(Color.TRANSPARENT);
            }

            if (mVertexObj[type].mBitmap == null) {
                mVertexObj[type].mBitmap = Bitmap.createBitmap((int)mVertexObj[type].mWidth, (int)mVertexObj[type].mHeight, Bitmap.Config.ARGB_8888);
            }

            vertexArr = mVertexObj[type].mVertexArr;

            vertexArrSize = mVertexObj[type].mVertexArr.size();
            break;
        case VertexObjType.VERTEX_OBJ_ORIGINAL:
            if (mVertexObj[type].mBitmap != null) {
                mVertexObj[type].mBitmap.eraseColor(Color.TRANSPARENT);
            }

            vertexArr = mVertexObj[type].mVertexArr;

            vertexArrSize = mVertexObj[type].mVertexArr.size();
            
            if (mVertexObj[type].mBitmap == null) {
                mVertexObj[type].mBitmap = Bitmap.createBitmap((int)mVertexObj[type].mWidth, (int)mVertexObj[type].mHeight, Bitmap.Config.ARGB_8888);
                mVertexObj[type].mCanvas = new Canvas(mVertexObj[type].mBitmap);
            }
            break;
        }

        if (type != VertexObjType.VERTEX_OBJ_ORIGINAL) {
            // Picks start: the slot with the larger mIndex still below vertexArrSize. If both are
            // at or above it, start stays 0 and the erased bitmap gets a full replay. Example:
            // A=999, B=1999, size 1500 picks A and replays from vertex 1000.
            if ((mVertexObj[type].mBackBMP_A.mIndex == 0) && (mVertexObj[type].mBackBMP_B.mIndex == 0)) {
            } else {
                if ((vertexArrSize > mVertexObj[type].mBackBMP_A.mIndex) && (vertexArrSize > mVertexObj[type].mBackBMP_B.mIndex)) {
                    if (mVertexObj[type].mBackBMP_A.mIndex < mVertexObj[type].mBackBMP_B.mIndex) {
                        // copyPixelsFromBuffer reads from the buffer's current position, which
                        // writing the snapshot advanced, so it is rewound first.
                        mVertexObj[type].mBackBMP_B.mBuf.position(0);
                        mVertexObj[type].mBitmap.copyPixelsFromBuffer(mVertexObj[type].mBackBMP_B.mBuf);
                        start = mVertexObj[type].mBackBMP_B.mIndex;
                    } else {
                        mVertexObj[type].mBackBMP_A.mBuf.position(0);
                        mVertexObj[type].mBitmap.copyPixelsFromBuffer(mVertexObj[type].mBackBMP_A.mBuf);
                        start = mVertexObj[type].mBackBMP_A.mIndex;
                    }
                } else if ((vertexArrSize > mVertexObj[type].mBackBMP_A.mIndex) && (vertexArrSize <= mVertexObj[type].mBackBMP_B.mIndex)) {
                    // A zero mIndex is an empty slot, so nothing is copied and the replay starts
                    // at vertex 1.
                    if (mVertexObj[type].mBackBMP_A.mIndex != 0) {
                        mVertexObj[type].mBackBMP_A.mBuf.position(0);
                        mVertexObj[type].mBitmap.copyPixelsFromBuffer(mVertexObj[type].mBackBMP_A.mBuf);
                    }
                    start = mVertexObj[type].mBackBMP_A.mIndex;
                } else if ((vertexArrSize <= mVertexObj[type].mBackBMP_A.mIndex) && (vertexArrSize > mVertexObj[type].mBackBMP_B.mIndex)) {
                    if (mVertexObj[type].mBackBMP_B.mIndex != 0) {
                        mVertexObj[type].mBackBMP_B.mBuf.position(0);
                        mVertexObj[type].mBitmap.copyPixelsFromBuffer(mVertexObj[type].mBackBMP_B.mBuf);
                    }
                    start = mVertexObj[type].mBackBMP_B.mIndex;
                }
            }
        }//if type != VERTEX_OBJ_ORIGINAL

        // A new canvas is bound because the branches for surfaces 1 to 3 can create a bitmap
        // without one.
        mVertexObj[type].mCanvas = new Canvas(mVertexObj[type].mBitmap);

        // Vertex start is already in the restored pixels; the segment for start + 1 still reads
        // start and start - 1, so the curve joins at the boundary as in an uninterrupted drawing.
        for (int i = start + 1; i < vertexArrSize; i++) {
            if (vertexArr.get(i).getAction() != VertexActType.VERTEX_ACT_DOWN) {
                float ax3 = vertexArr.get(i).getX();
                float ay3 = vertexArr.get(i).getY();

                float ax2 = vertexArr.get(i - 1).getX();
                float ay2 = vertexArr.get(i - 1).getY();

                float ax1 = ax2;
                float ay1 = ay2;

                if (i != 1) {
                    if (vertexArr.get(i - 1).getAction() != VertexActType.VERTEX_ACT_DOWN) {
                        ax1 = vertexArr.get(i - 2).getX();
                        ay1 = vertexArr.get(i - 2).getY();
                    }
                }

                setPaint(mPaint, type, i);

                if ((vertexArr.get(i - 1).getAction() == VertexActType.VERTEX_ACT_DOWN) && (vertexArr.get(i).getAction() == VertexActType.VERTEX_ACT_UP)) {
                    mVertexObj[type].mCanvas.drawPoint(ax3, ay3, mPaint);
                } else {
                    mPath.reset();

                    mPath.moveTo((ax1 + ax2) / 2, (ay1 + ay2) / 2);
                    mPath.quadTo(ax2, ay2, (ax2 + ax3) / 2, (ay2 + ay3) / 2);

                    mVertexObj[type].mCanvas.drawPath(mPath, mPaint);
                }
            }
        }

        System.gc();
    }

    /**
     * Copies color and stroke width of vertex i of the given surface into pnt.
     */
    private void setPaint(Paint pnt, int type, int i) {
        ArrayList<Vertex> vertexArr = mVertexObj[type].mVertexArr;

        pnt.setColor(vertexArr.get(i).mColor);
        pnt.setStrokeWidth(vertexArr.get(i).mWidth);
    }

    /**
     * Renders one surface's list up to a slot's mIndex into a private bitmap and stores the pixels
     * in that slot; backupThreadType 0 selects slot A and thread_A, 1 selects slot B and thread_B.
     * It reads the shared vertex list, so callers join it before the slot is reused or read.
     */
    class BackupThread extends Thread {
        private int mBackupType;
        private int mObjType;
        /**
         * Separate from the manager's mPaint, since this drawing runs on another thread.
         */
        private Paint mPaint;

        public BackupThread(int backupThreadType, int objType) {
            mBackupType = backupThreadType;
            mObjType = objType;
            initPaint();
        }

        @Override
        public void run() {
            Log.d(TAG, "start thread ObjType=" + Integer.toString(mObjType) + " BackType=" + Integer.toString(mBackupType));
            drawBackupBitmap();
            Log.d(TAG, "end thread ObjType=" + Integer.toString(mObjType) + " BackType=" + Integer.toString(mBackupType));
        }

        private void initPaint() {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(3);
            mPaint.setMaskFilter(null);
            mPaint.setShader(null);
            mPaint.setColor(Color.BLACK);
            mPaint.setAlpha(0xFF);
        }

        /**
         * The slot's mIndex is read once when the thread runs, so it has to be set before start(),
         * and vertices 0 through that index must exist in the list.
         */
        private void drawBackupBitmap() {
            BackupBitmapBuf bb = null;
            Bitmap bitmap = null;
            Canvas canvas = null;
            ArrayList<Vertex> vertexArr = null;
            int index = 0;
            Path path = new Path();

            int width = (int)mVertexObj[mObjType].mWidth;
            int height = (int)mVertexObj[mObjType].mHeight;

            switch (mBackupType) {
            case 0:
                bb = mVertexObj[mObjType].mBackBMP_A;
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                vertexArr = mVertexObj[mObjType].mVertexArr;
                index = mVertexObj[mObjType].mBackBMP_A.mIndex;

                break;
            case 1:
                bb = mVertexObj[mObjType].mBackBMP_B;
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                vertexArr = mVertexObj[mObjType].mVertexArr;
                index = mVertexObj[mObjType].mBackBMP_B.mIndex;

                break;
            default:
                break;
            }

            // Vertex 0 has no predecessor and is skipped; other segments are built exactly as in
            // drawBitmap, so the snapshot matches what was drawn on screen.
            for (int i = 0; i <= index; i++) {
                if (vertexArr.get(i).getAction() != VertexActType.VERTEX_ACT_DOWN) {
                    if (i == 0) {
                        continue;
                    }

                    float ax3 = vertexArr.get(i).getX();
                    float ay3 = vertexArr.get(i).getY();

                    float ax2 = vertexArr.get(i - 1).getX();
                    float ay2 = vertexArr.get(i - 1).getY();

                    float ax1 = ax2;
                    float ay1 = ay2;

                    if (i != 1) {
                        if (vertexArr.get(i - 1).getAction() != VertexActType.VERTEX_ACT_DOWN) {
                            ax1 = vertexArr.get(i - 2).getX();
                            ay1 = vertexArr.get(i - 2).getY();
                        }
                    }

                    switch (mBackupType) {
                    case 0:
                        mPaint.setColor(vertexArr.get(i).mColor);
                        mPaint.setStrokeWidth(vertexArr.get(i).mWidth);
                        break;
                    case 1:
                        mPaint.setColor(vertexArr.get(i).mColor);
                        mPaint.setStrokeWidth(vertexArr.get(i).mWidth);
                        break;
                    default:
                        break;
                    }

                    if ((vertexArr.get(i - 1).getAction() == VertexActType.VERTEX_ACT_DOWN) && (vertexArr.get(i).getAction() == VertexActType.VERTEX_ACT_UP)) {
                        canvas.drawPoint(ax3, ay3, mPaint);
                    } else {
                        path.reset();

                        path.moveTo((ax1 + ax2) / 2, (ay1 + ay2) / 2);
                        path.quadTo(ax2, ay2, (ax2 + ax3) / 2, (ay2 + ay3) / 2);

                        canvas.drawPath(path, mPaint);
                    }
                }
            }

            // clear() sets position to 0 and limit to capacity, so the copy fills the buffer from
            // its start; capacity is width * height * 4, the pixel size of an ARGB_8888 bitmap.
            bb.mBuf.clear();

            bitmap.copyPixelsToBuffer(bb.mBuf);

            // The temporary bitmap is recycled once its pixels are in the buffer.
            bitmap.recycle();

            // Clears the surface's thread entry so reDrawBitmap and clear see no pending backup.
            switch (mBackupType) {
            case 0:
                thread_A[mObjType] = null;
                break;
            case 1:
                thread_B[mObjType] = null;
                break;
            default:
                break;
            }

            System.gc();
        }
    }

    /**
     * Scales x by the ratio of destination width to source width; the same type returns x
     * unchanged. Example: source width 480, destination 240, x 100 gives 50. The result stays a
     * float.
     */
    private float convertXFromONScreen(int orgObjType, int dstObjType, float ax, float ay) {
        float x;

        if( orgObjType == dstObjType){
            x = ax;
        }else{
            x = mVertexObj[dstObjType].mWidth * ax / mVertexObj[orgObjType].mWidth;
        }
        return x;
    }

    /**
     * Height-ratio counterpart of convertXFromONScreen, truncated to int in both branches.
     */
    private int convertYFromONScreen(int orgObjType, int dstObjType, float ax, float ay) {
        int y;
        if( orgObjType == dstObjType){
            y = (int)ay;
        }else{
            y = (int)(mVertexObj[dstObjType].mHeight * ay / mVertexObj[orgObjType].mHeight);
        }
        return y;
    }

    /**
     * Scales an x in ORIGINAL pixels to objArrType's width, truncated to int. Example: ORIGINAL
     * width 720, target 360, ax 101 gives 50.
     */
    public int convertCXFromOFFScreen(int objArrType, float ax) {
        float width = mVertexObj[VertexObjType.VERTEX_OBJ_ORIGINAL].mWidth;
        return (int)(mVertexObj[objArrType].mWidth * ax / width);
    }

    /**
     * Scales a y in ORIGINAL pixels to objArrType's height, truncated to int.
     */
    public int convertCYFromOFFScreen(int objArrType, float ay) {
        float height = mVertexObj[VertexObjType.VERTEX_OBJ_ORIGINAL].mHeight;
        return (int)(mVertexObj[objArrType].mHeight * ay / height);
    }

    /**
     * Gives the same result as convertCXFromOFFScreen for ax.
     */
    public int convertXFromOFFScreen(int objArrType, float ax, float ay) {
        float width = mVertexObj[VertexObjType.VERTEX_OBJ_ORIGINAL].mWidth;
        return (int)(mVertexObj[objArrType].mWidth * ax / width);
    }

    /**
     * Gives the same result as convertCYFromOFFScreen for ay.
     */
    public int convertYFromOFFScreen(int objArrType, float ax, float ay) {
        float height = mVertexObj[VertexObjType.VERTEX_OBJ_ORIGINAL].mHeight;
        return (int)(mVertexObj[objArrType].mHeight * ay / height);
    }

    /**
     * Bounds of the newest drawn segment from the same points drawBitmap uses, the start and end
     * midpoints, padded by 100 pixels on each side; null for fewer than two vertices. Example:
     * (0,0), (10,0), (10,10) give midpoints (5,0) and (10,5), so the rect is (-95,-100,110,105).
     */
    public Rect getLastLineRect(int objArrType) {
        Rect lastLineRect = new Rect();

        int index = mVertexObj[objArrType].mVertexArr.size() - 1;

        if (index < 1) {
            lastLineRect = null;
        } else {
            float ax4 = 0;
            float ay4 = 0;

            float ax3 = mVertexObj[objArrType].mVertexArr.get(index - 1).mX;
            float ay3 = mVertexObj[objArrType].mVertexArr.get(index - 1).mY;

            float ax5 = mVertexObj[objArrType].mVertexArr.get(index).mX;
            float ay5 = mVertexObj[objArrType].mVertexArr.get(index).mY;

            ax4 = ax3;
            ay4 = ay3;

            if (index != 1) {
                if (mVertexObj[objArrType].mVertexArr.get(index - 1).getAction() != VertexActType.VERTEX_ACT_DOWN) {
                    ax4 = mVertexObj[objArrType].mVertexArr.get(index - 2).mX;
                    ay4 = mVertexObj[objArrType].mVertexArr.get(index - 2).mY;
                }
            }

            lastLineRect.set(Math.min((int)((ax4 + ax3) / 2), (int)((ax5 + ax3) / 2)) - 100, Math.min((int)((ay4 + ay3) / 2), (int)((ay5 + ay3) / 2)) - 100,
                    Math.max((int)((ax4 + ax3) / 2), (int)((ax5 + ax3) / 2)) + 100, Math.max((int)((ay4 + ay3) / 2), (int)((ay5 + ay3) / 2)) + 100);
        }

        return lastLineRect;
    }

    /**
     * One recorded touch point in a single surface's pixel coordinates, with the color, stroke
     * width, pen type and touch action it was drawn with; fields are set only by the constructor.
     */
    private class Vertex {
        private float mX;
        private float mY;
        private int mColor;
        private float mWidth;
        private int mPenType;
        private int mAction;

        Vertex(float ax, float ay, int color, float width, int type, int action) {
            mX = ax;
            mY = ay;
            mColor = color;
            mWidth = width;
            mPenType = type;
            mAction = action;
        }

        public float getX() {
            return mX;
        }

        public float getY() {
            return mY;
        }

        public float getWidth() {
            return mWidth;
        }

        public int getColor() {
            return mColor;
        }

        public int getPenType() {
            return mPenType;
        }

        public int getAction() {
            return mAction;
        }
    }

    /**
     * Everything kept per surface: the display bitmap and its canvas, the ordered vertex list, the
     * two backup slots and the surface size used for scaling.
     */
    private class VertexObj {

        private Bitmap mBitmap = null;
        private Canvas mCanvas = null;

        private ArrayList<Vertex> mVertexArr = new ArrayList<Vertex>();

        private BackupBitmapBuf mBackBMP_A;
        private BackupBitmapBuf mBackBMP_B;
        float mWidth;
        float mHeight;

        /**
         * Both backup buffers are allocated at full ARGB_8888 size up front, so taking a snapshot
         * allocates no buffer.
         */
        VertexObj(int width, int height) {
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mBackBMP_A = new BackupBitmapBuf(width, height, getByteCount(width, height));
            mBackBMP_B = new BackupBitmapBuf(width, height, getByteCount(width, height));
            mWidth = width;
            mHeight = height;
        }

        /**
         * Used by freeInstance: recycles the bitmap, so this surface can't be drawn on afterwards,
         * then empties its list and slots.
         */
        private void clearResource() {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }

            mCanvas = null;
            clear();
        }

        /**
         * Empties the list and erases the bitmap, then joins pending backup threads of every
         * surface before emptying this surface's slots, so no thread is still writing a buffer
         * that clearBuf resets.
         */
        public void clear() {
            mVertexArr.clear();

            if (mBitmap != null) {
                mBitmap.eraseColor(Color.TRANSPARENT);
            }

            for (int i = 0; i < VertexObjType.VERTEX_OBJ_TYPE_MAX; i++) {
                joinBackupThreads(i);
            }

            if (mBackBMP_A != null) {
                mBackBMP_A.clearBuf();
            }

            if (mBackBMP_B != null) {
                mBackBMP_B.clearBuf();
            }
        }
    }

    /**
     * Byte size of an ARGB_8888 pixel buffer at four bytes per pixel. Example: 480 x 800 gives
     * 1,536,000.
     */
    private static int getByteCount(float width, float height) {
        return (int)(width * height * 4.0f);
    }

    /**
     * One snapshot slot: the pixel bytes plus mIndex, the last vertex index they include; mIndex 0
     * means empty.
     */
    private class BackupBitmapBuf {

        private ByteBuffer mBuf;
        private int mIndex;

        private void init(int width, int height, int byteCount) {
            mBuf = ByteBuffer.allocate(byteCount);
            mIndex = 0;
        }

        public BackupBitmapBuf(int width, int height, int byteCount) {
            init(width, height, byteCount);
        }

        /**
         * Only moves the marker; the buffer keeps its old pixels until a BackupThread refills it.
         */
        public void setIndex(int index) {
            mIndex = index;
        }

        /**
         * Sets the buffer's limit; clear() or clearBuf() resets it to full capacity.
         */
        public void setBufSize(int byteCount) {
            mBuf.limit(byteCount);
        }

        /**
         * Resets position and limit and marks the slot empty; the bytes are not zeroed, but mIndex
         * 0 keeps reDrawBitmap from copying them.
         */
        public void clearBuf() {
            mBuf.clear();
            mIndex = 0;
        }

        /**
         * Drops the buffer reference, so the slot can't be used again afterwards.
         */
        public void clearResource() {
            mBuf.clear();
            mBuf = null;
            mIndex = 0;
        }

    }

}
