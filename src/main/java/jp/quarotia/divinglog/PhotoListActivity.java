/*
 * Shows a vertical list of photos, each given as a Uri or a path String in the list passed under
 * FILE_KEY, and scrolls to the position passed under INDEX_KEY. Each resume builds a fresh adapter
 * and scrolls to index. Tapping a photo records its position in index and opens ImageActivity, so
 * the list comes back to that photo. The edit menu item toggles an edit mode that attaches an
 * ItemTouchHelper: rows shrink, dragging reorders them and swiping deletes them, all applied to
 * fileList in place. After any such change, back returns the edited list as RESULT_OK.
 */
package jp.quarotia.divinglog;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import jp.quarotia.divinglog.entity.Setting;
import jp.quarotia.divinglog.tools.DCFileHandler;
import jp.quarotia.divinglog.tools.GetBitmapAsync;

public class PhotoListActivity extends Activity {

    /**
     * Key for the scroll position, used both in the launching Intent extras and in saved instance
     * state.
     */
    public static final String  INDEX_KEY = "photolistactivity_index_key";
    /**
     * Key for the photo list: read from the launching Intent, written to saved state and written
     * to the result Intent on back.
     */
    public static final String  FILE_KEY = "photolistactivity_file_key";

    private RecyclerView photoListRecyclerView;
    /**
     * Square cell whose side equals the display width; it sets the normal row size and the size
     * each bitmap is loaded at.
     */
    private Point cellSize;
    /**
     * Font-scaled density handed to the view holder to turn its 2 dp margin into pixels.
     */
    private float density;
    private RecyclerAdapter recyclerAdapter;
    private ItemTouchHelper touchHelper;
    private final int MENU_EDIT = 0;

    /**
     * Set only by moveItem and deleteItem; back returns the list as a result only when this is
     * true.
     */
    private boolean editedFlag = false;
    /**
     * Read by the adapter when it creates and binds rows: it picks the row height and blocks taps
     * while true.
     */
    private boolean editMode = false;

    /**
     * Position applied once by setupRecyclerView and then reset to 0, so only the first resume
     * after launch or after a tap restores a position.
     */
    private int             index = 0;

    /**
     * Anything that is not a Uri is cast to String by the adapter, so only those two element types
     * can be shown.
     */
    private ArrayList       fileList = new ArrayList();            // ファイル(Uri またはパス)のリスト
    private Activity        mActivity = this;
    /**
     * Stays null if the constructor throws; the error dialog is shown and null is then passed to
     * every GetBitmapAsync.
     */
    private DCFileHandler   mFileHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar ab = getActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
        int color = getResources().getColor(R.color.white);
        // The title is colored with an HTML font tag; masking with 0xFFFFFF drops the alpha byte,
        // so an opaque 0xFF336699 formats as "#336699".
        ab.setTitle(Html.fromHtml("<font color=\"" + String.format(Locale.US, "#%06X", (0xFFFFFF & color)) + "\">"
                + getString(R.string.DataType_Photo) + "</font>"));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_photo_list);

        Intent intent = mActivity.getIntent();
        if(intent != null){
            Bundle extras = intent.getExtras();
            if(extras != null){
                index = extras.getInt(INDEX_KEY);
                fileList = extras.getParcelableArrayList(FILE_KEY);
            }
        }

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point windowSize = new Point();
        display.getSize(windowSize);
        // Cells are square; for example a 1080 px wide display gives 1080 x 1080 cells.
        cellSize = new Point(windowSize.x, windowSize.x);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.scaledDensity;
        try {
            mFileHandler = new DCFileHandler(mActivity);
        } catch(Exception e) {
            showOneButtonDialog(mActivity.getString(R.string.error), mActivity.getString(R.string.createdirError));
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity,
                LinearLayoutManager.VERTICAL,false);
        photoListRecyclerView = (RecyclerView)findViewById(R.id.activity_photo_list_recycler_view);
        photoListRecyclerView.setLayoutManager(layoutManager);

         // ドラッグ設定
         ItemTouchHelper.Callback callback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP
             | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                 // ドラッグで移動時に呼ばれる
                 @Override
                 public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                     // Positions are read before anything moves; the adapter is notified and
                     // fileList gets the same from/to move, so the rows on screen and the data stay
                     // in step.
                     final int fromPos = source.getAdapterPosition();
                     final int toPos = target.getAdapterPosition();
                     // アイテムを移動
                       recyclerAdapter.notifyItemMoved(fromPos, toPos);
                       recyclerAdapter.moveItem(fromPos, toPos);
                     return true;
                 }

                 // スワイプで消去したときに呼ばれる
                 @Override
                 public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                     // スワイプしたアイテムを削除
                       int position = viewHolder.getAdapterPosition();
                       // Once the item is removed from fileList, every later position shifts down
                       // by one.
                       recyclerAdapter.notifyItemRemoved(position);
                       recyclerAdapter.deleteItem(position);
                 }

                 @Override
                 public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                     // Called when a drag or swipe ends; it undoes the highlight that
                     // onSelectedChanged set.
                     super.clearView(recyclerView, viewHolder);
                     // 元の背景色に戻す
                       PhotoListViewHolder itemViewHolder = (PhotoListViewHolder)viewHolder;
                       itemViewHolder.layout.setBackgroundColor(getResources().getColor(R.color.white));
                 }

                 @Override
                 public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                     super.onSelectedChanged(viewHolder, actionState);
                     //ドラッグ状態の背景色に変更
                     if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                       PhotoListViewHolder itemViewHolder = (PhotoListViewHolder)viewHolder;
                       itemViewHolder.layout.setBackgroundColor(getResources().getColor(R.color.blue));
                     }
                 }
             };
         // Created but not attached here; onOptionsItemSelected attaches and detaches it when edit
         // mode changes.
         touchHelper =new ItemTouchHelper(callback);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts back the possibly edited list and the scroll position after recreation; onResume
        // then builds the adapter from them.
        fileList = savedInstanceState.getParcelableArrayList(FILE_KEY);
        index = savedInstanceState.getInt(INDEX_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter on every resume shows the current fileList and applies index, for example
        // scrolling back to the photo tapped before ImageActivity opened.
        setupRecyclerView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(FILE_KEY, fileList);
        outState.putInt(INDEX_KEY, index);
    }

    private void setupRecyclerView() {
        recyclerAdapter = new RecyclerAdapter(mActivity);
        photoListRecyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.notifyDataSetChanged();
        // Scroll first, then clear index so that later resumes start at the top unless a tap sets
        // it again.
        photoListRecyclerView.scrollToPosition(index);
        index = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With no edits, back falls through to the default handling, which finishes without a
            // result being set.
            if(editedFlag == true) {
                Intent intent = new Intent();
                intent.putExtra(FILE_KEY, fileList);
                setResult(RESULT_OK, intent);
                mActivity.finish();
                return false;
           }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // MenuItem をメニューに追加 // (グループID、一意のID、表示順、タイトル)
        final MenuItem menuEdit = menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, getString(R.string.edit));
        menuEdit.setIcon(android.R.drawable.ic_menu_edit);
        // Keeps the edit item visible in the action bar instead of the overflow menu.
        menuEdit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);    // アクションバーに表示

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_EDIT:
            // Toggle: passing null to attachToRecyclerView removes the drag and swipe handling
            // from the list.
            if(editMode == true) {
                editMode = false;
                touchHelper.attachToRecyclerView(null);
            } else {
                editMode = true;
                touchHelper.attachToRecyclerView(photoListRecyclerView);
                // The one-time hint appears only when entering edit mode.
                showMessageDialog();
            }
            // Removing and re-setting the adapter throws away the existing view holders, so
            // onCreateViewHolder runs again and every row gets the height for the new mode;
            // notifyDataSetChanged alone could reuse holders sized for the old mode.
            photoListRecyclerView.setAdapter(null);
            photoListRecyclerView.setAdapter(recyclerAdapter);
            recyclerAdapter.notifyDataSetChanged();
            break;
        }
        return true;
    }

    private void showMessageDialog() {
        MyDialogFragment newFragment;

        // A flag in the "setting" preferences marks the hint as shown: the first call sets it and
        // shows the dialog, and every later call returns early.
        SharedPreferences pref = mActivity.getSharedPreferences("setting", MODE_PRIVATE);
        Setting setting = new Setting(pref);
        boolean msgFlg = setting.getPhotoListMessageFlag(pref);
        if(msgFlg == true) {
            return;
        } else {
            setting.setPhotoListMessageFlag(pref, true);
        }

        FragmentManager manager = getFragmentManager();
        newFragment = MyDialogFragment.newInstance();
        newFragment.setTitle(getString(R.string.check));
        // メッセージをセットします。
        newFragment.setMessage(getString(R.string.PhotoListView_message));
        // ボタンテキストをセットします。
        newFragment.setNegativeBtn("OK");
        // DialogFragment.show() で表示する（第１引数は FragmentManager、第２引数はタグ）
        newFragment.show(manager, "");
    }

    /**
     * Shown when DCFileHandler cannot be created in onCreate.
     */
    private void showOneButtonDialog(String title, String msg) {
        FragmentManager manager = getFragmentManager();
        MyDialogFragment newFragment = MyDialogFragment.newInstance();
        newFragment.setTitle(title);
        newFragment.setMessage(msg);
        newFragment.setNegativeBtn("OK");
        newFragment.show(manager, "");
    }


    // Description : RecyclerViewのアダプター
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
      private LayoutInflater mInflater;

      // コンストラクター
      public RecyclerAdapter(Context context) {
          mInflater = LayoutInflater.from(context);
      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
          Point photoSize;
          // In edit mode rows are a third of the square height, e.g. 1080 becomes 360, but bitmaps
          // are still requested at the full cellSize.
          if(editMode == true) {
              photoSize = new Point(cellSize.x, Math.round(cellSize.y / 3f));
          } else {
              photoSize = cellSize;
          }

          PhotoListViewHolder viewHolder =new PhotoListViewHolder(mInflater.inflate(R.layout.view_holder_photolist, parent, false));
          viewHolder.setLayout(photoSize, density);

          return viewHolder;
      }

      @Override
      public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
          final int itemType = getItemViewType(position);
          final PhotoListViewHolder viewHolder = (PhotoListViewHolder)holder;
          // Clears the recycled view's old bitmap so it is not seen while the new one loads, and
          // tags the view with the position it now shows.
          viewHolder.imageView.setImageBitmap(null);
          viewHolder.imageView.setTag(position);

          GetBitmapAsync bitmapAsync;
          if(fileList.get(position) instanceof Uri) {
              Uri uri = (Uri)fileList.get(position);
              bitmapAsync = new GetBitmapAsync(uri, mActivity, viewHolder.imageView, cellSize.x, cellSize.y, false, mFileHandler);
          } else {
              String path = (String)fileList.get(position);
              bitmapAsync = new GetBitmapAsync(path, mActivity, viewHolder.imageView, cellSize.x, cellSize.y, false, mFileHandler);
          }
          // The thread pool executor lets several rows load at once instead of one after another
          // on AsyncTask's default serial executor.
          bitmapAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

          // Taps are ignored in edit mode; otherwise the position is stored in index so that
          // onResume returns to it after ImageActivity closes.
          holder.itemView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  if(editMode == true) return;
                  index = position;
                  Intent intent = new Intent(mActivity, ImageActivity.class);
                  // The photo goes to ImageActivity under "uri_key" or "path_key", depending on
                  // which type the item is.
                  if(fileList.get(position) instanceof Uri) {
                      intent.putExtra("uri_key", (Uri)fileList.get(position));
                  } else {
                      intent.putExtra("path_key", (String)fileList.get(position));
                  }
                  mActivity.startActivity(intent);
              }
          });
      }

      @Override
      public int getItemCount() {
          return fileList.size();
      }

      // アイテムの移動時に呼ばれ
      public void moveItem(int fromPos, int toPos) {
          // The item is removed and reinserted at toPos: moving 0 to 2 in [A,B,C] gives [B,C] and
          // then [B,C,A].
          editedFlag = true;
          final Object item = fileList.remove(fromPos);
          fileList.add(toPos, item);
      }

      // アイテムを削除除時に呼ばれ
      public void deleteItem(int position) {
          // Removes by index; the touch callback has already notified the adapter of the removal.
          editedFlag = true;
          fileList.remove(position);
      }
    }
}
