/*
 * Lists the members of a group-buy order, taking an OrderDetailsResponse from the intent extra
 * "od" and feeding its MENBERS list through AdapterPTMember into a ListView.
 */
package com.bravavan.haha.mine;

import android.os.Bundle;
import android.widget.ListView;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterPTMember;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.response.OrderDetailsResponse;

/*拼团成员页*/
public class MemberListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_member_list);
        findViewsInit();
    }

    private void findViewsInit() {

        setTitles("拼团成员");

        // Precondition: the caller must put the order under "od", because its MENBERS field is
        // read below without a check.
        OrderDetailsResponse od = (OrderDetailsResponse) getIntent().getSerializableExtra("od");

        ListView lv = (ListView) findViewById(R.id.xlv_member_list);

        AdapterPTMember adapter = new AdapterPTMember(this, od.MENBERS);
        lv.setAdapter(adapter);
        // The empty view shows in place of the list whenever the adapter has no rows.
        lv.setEmptyView(findViewById(R.id.empty));
    }

}
