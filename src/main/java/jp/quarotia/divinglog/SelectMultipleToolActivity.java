/*
 * Lets the user choose several suit types from a list. The caller passes the selected row
 * positions under "value_key", a DataType ordinal under "type_key" and a LogData. Row 0 is
 * exclusive: choosing it clears every other choice, and choosing any other row drops 0.
 * selectedArray is the only record of the choice, and checkedItems redraws every check mark from
 * it after each tap and on resume. onClickDine returns the type ordinal and the sorted positions,
 * with an empty choice sent back as [0].
 */
package jp.quarotia.divinglog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.Type;

public class SelectMultipleToolActivity extends Activity {

    private final Activity  mActivity       = this;
    private Type.DataType       mType              = Type.DataType.Unknown;
    private LogData              mLogData        = null;
    private ListView            mListView      = null;
    private ArrayAdapter<String> mAdapter        = null;
    private ArrayList<Integer>  selectedArray = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = mActivity.getIntent();
        if(intent != null){
            Bundle extras = intent.getExtras();
            if(extras != null){
                selectedArray = extras.getIntegerArrayList("value_key");
                // The int is used as an index into DataType.values(), so it must be a valid
                // ordinal.
                mType = Type.DataType.values()[extras.getInt("type_key")];
                mLogData = (LogData)extras.getSerializable("logdata_key");
            }
        }

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_multiple_tool);

        // Titleを設定
        TextView title = (TextView)findViewById(R.id.activity_select_multiple_tool_title);
        title.setText(getString(Type.getDataTypeStrID(mType)));

        // Listを作成
        mListView = (ListView)findViewById(R.id.activity_select_multiple_tool_list);
        mListView.setOnItemClickListener(mListItemClickListener);

        // Adapterを作成
        ArrayList<String> itemList = new ArrayList<String>();
        // Only SuitType fills the list; any other type leaves it empty.
        switch(mType) {
        case SuitType:
            int cnt = Type.SuitType.values().length;
            for(int i = 0; i < cnt; i++){
                itemList.add(getString(Type.getSuitTypeStrID(Type.SuitType.values()[i])));
            }
            break;
        default:
            break;
        }

        mAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_single_choice, itemList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedArray = savedInstanceState.getIntegerArrayList("value_key");
        mLogData = savedInstanceState.getParcelable("logdata_key");
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkedItems();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList("value_key", selectedArray);
        outState.putParcelable("logdata_key", mLogData);
    }

    private void save() {
        // An empty choice is returned as row 0.
        if(selectedArray.size() == 0) {
            selectedArray.add(0);
        }
        Intent intent = new Intent();
        intent.putExtra("type_key", mType.ordinal());
        intent.putExtra("value_key", selectedArray);
        setResult(RESULT_OK, intent);
        mActivity.finish();
    }

    private AdapterView.OnItemClickListener mListItemClickListener =
          new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // Boxing the position makes remove() take the overload that removes by value rather
              // than by index; the same applies to removing new Integer(0) below.
              Integer boxedPosition = new Integer(position);
              if(boxedPosition == 0) {
                  // 先頭項目を選択したら他の選択を解除
                  selectedArray.clear();
                  selectedArray.add(0);
              } else {
                  if(selectedArray.contains(boxedPosition) == true) {
                      selectedArray.remove(boxedPosition);
                      mListView.setItemChecked(position, false);
                  } else {
                      selectedArray.remove(new Integer(0));
                      selectedArray.add(boxedPosition);
                      mListView.setItemChecked(position, true);
                      // Kept in ascending order after each add, e.g. adding 3 to [1,5] gives
                      // [1,3,5].
                      Collections.sort(selectedArray);
                  }
              }
              // Redraws all check marks from selectedArray, overriding the check changes made just
              // above.
              checkedItems();
          }
      };

    /**
     * Finishes with the current selection through save().
     */
    public void onClickDine(View v) {
        save();
    }

    /**
     * Unchecks one row for each SuitType value and then checks each stored position, so rows are
     * assumed to match SuitType ordinals.
     */
    private void checkedItems() {
        int cnt = Type.SuitType.values().length;
        for(int i = 0; i < cnt; i++){
            mListView.setItemChecked(Type.SuitType.values()[i].ordinal(), false);
        }
        for(int i = 0; i < selectedArray.size(); i++) {
            mListView.setItemChecked(selectedArray.get(i), true);
        }
    }
}
