/*
 * Offers a single-choice list of air, tank or suit types, chosen by the DataType ordinal passed
 * under "type_key". It checks the row passed under "value_key" and returns as soon as a row is
 * tapped. The result carries the same type ordinal and the tapped row position.
 */
package jp.quarotia.divinglog;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;

import jp.quarotia.divinglog.entity.LogData;
import jp.quarotia.divinglog.entity.Type;

public class SelectToolActivity extends Activity {

    private final Activity  mActivity       = this;
    private Type.DataType mType              = Type.DataType.Unknown;
    private LogData           mLogData        = null;
    private ListView         mListView      = null;
    private ArrayAdapter<String> mAdapter        = null;
    private int                         mSelected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = mActivity.getIntent();
        if(intent != null){
            Bundle extras = intent.getExtras();
            if(extras != null){
                mSelected = extras.getInt("value_key");
                // The int is used as an index into DataType.values(), so it must be a valid
                // ordinal.
                mType = Type.DataType.values()[extras.getInt("type_key")];
                mLogData = (LogData)extras.getSerializable("logdata_key");
            }
        }

        ActionBar ab = getActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
        int color = getResources().getColor(R.color.white);
        // The title is the string for the chosen DataType in an HTML font tag; the 0xFFFFFF mask
        // keeps the format to six hex digits.
        ab.setTitle(Html.fromHtml("<font color=\"" + String.format(Locale.US, "#%06X", (0xFFFFFF & color)) + "\">"
                + getString(Type.getDataTypeStrID(mType)) + "</font>"));
        setContentView(R.layout.activity_select_tool);

        // Listを作成
        mListView = (ListView)findViewById(R.id.activity_select_tool_list);
        mListView.setOnItemClickListener(mListItemClickListener);

        // Adapterを作成
        ArrayList<String> itemList = new ArrayList<String>();
        // Each case lists every value of its enum in ordinal order, so a row position is that
        // value's ordinal; any other type leaves the list empty.
        switch(mType) {
        case AirType:
            int icnt = Type.AirType.values().length;
            for(int i = 0; i < icnt; i++){
                itemList.add(getString(Type.getAirTypeStrID(Type.AirType.values()[i])));
            }
            break;
        case TankType:
            int tcnt = Type.TankType.values().length;
            for(int i = 0; i < tcnt; i++){
                itemList.add(getString(Type.getTankTypeStrID(Type.TankType.values()[i])));
            }
            break;
        case SuitType:
            int scnt = Type.SuitType.values().length;
            for(int i = 0; i < scnt; i++){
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
        mSelected = savedInstanceState.getInt("value_key");
        mLogData = savedInstanceState.getParcelable("logdata_key");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking is done in onResume so that a position restored from saved state is also shown.
        mListView.setItemChecked(mSelected, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the position and LogData are saved; mType is read again from the Intent in
        // onCreate.
        outState.putInt("value_key", mSelected);
        outState.putParcelable("logdata_key", mLogData);
    }

    private void save() {
        Intent intent = new Intent();
        intent.putExtra("type_key", mType.ordinal());
        // The result is the row position, which equals the ordinal of the chosen enum value.
        intent.putExtra("value_key", mSelected);
        setResult(RESULT_OK, intent);
        mActivity.finish();
    }

    private AdapterView.OnItemClickListener mListItemClickListener =
          new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // No confirm step: a tap records the row and finishes straight away.
              mSelected = position;
              save();
          }
      };
}
