/*
 * Shows the user's saved travellers from the server, lets them switch into an edit mode to check
 * and delete entries, and, when opened for picking, hands the tapped traveller back to the caller.
 * onCreate builds the list around one shared peopleList that the adapter reads, then loads it with
 * OP 1006. The add control opens AddPeopleActivity with request code 0, and a RESULT_OK reply
 * reloads the whole list. Deleting sends one OP 1004 request per checked entry, and each entry is
 * dropped locally when its own request succeeds. Picking first checks the limits held by any
 * order-confirmation screen with a live static instance, then sets the result and finishes.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterMyPeople;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.home.ConfirmOrderActivity;
import com.bravavan.haha.home.ConfirmOrderUnitActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.PeopleResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.ShowTipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

/**
 * 我的常用出行人界面
 */
public class MyPeopleListActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemClickListener {
    private AdapterMyPeople adapterMyPeople;
    /**
     * The adapter is given this exact list instance, and all loads and deletes change it in place
     * before calling notifyDataSetChanged; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<PeopleResponse> peopleList;
    private ListView listView;
    private CheckBox cbAll;
    /**
     * Bottom bar with the delete, confirm and select-all controls; it is visible only while edit
     * mode is on.
     */
    private RelativeLayout rlayoutOpera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_my_people);
        findViewsInit();
        // Runs after findViewsInit because the response callback writes into peopleList and
        // adapterMyPeople, which must already exist.
        getMyPeopleList();
    }

    private void findViewsInit() {
        setTitles("常用出行人");
        // onClick enters edit mode on R.id.flayout_view_title and blanks this label; the confirm
        // button puts "编辑" back.
        setRightMenu("编辑");
        listView = (ListView) findViewById(R.id.mlv_my_people_list);
        peopleList = new ArrayList<PeopleResponse>();
        adapterMyPeople = new AdapterMyPeople(this, peopleList);
        listView.setAdapter(adapterMyPeople);
        listView.setOnItemClickListener(this);

        rlayoutOpera = (RelativeLayout) findViewById(R.id.rlayout_my_people);
        findViewById(R.id.llayout_my_people_add).setOnClickListener(this);
        findViewById(R.id.tv_my_people_del).setOnClickListener(this);
        findViewById(R.id.tv_my_people_ok).setOnClickListener(this);
        cbAll = (CheckBox) findViewById(R.id.cb_my_people_all);
        cbAll.setOnCheckedChangeListener(this);
    }

    protected void getMyPeopleList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("OP", "1006");
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String descript) {
                int size;
                try {
                    size = obj.length();
                    // Clearing before the loop makes a reload, for example after adding a
                    // traveller, replace the list instead of appending duplicates.
                    peopleList.clear();
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = obj.getJSONObject(i);
                        PeopleResponse peopleResponse = new Gson().fromJson(jsonObject.toString().trim(),
                                PeopleResponse.class);
                        peopleList.add(peopleResponse);
                    }
                    adapterMyPeople.notifyDataSetChanged();
                    // The empty view is attached only after a successful response, so the
                    // placeholder is not shown before the first load finishes.
                    listView.setEmptyView(findViewById(R.id.empty));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                // The server answered with a failure status, and its own description is shown.
                Utils.showToast(MyPeopleListActivity.this, descript);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                // Reached on network or parsing errors; one fixed message covers all of them.
                Utils.showToast(MyPeopleListActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0, used for AddPeopleActivity, is handled; scrolling to the top first
        // means the reloaded list is seen from its start.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    listView.setSelection(0);
                    getMyPeopleList();
                }
                break;

            default:
                break;
        }
    }

    /**
     * The response body is ignored; success alone removes the passed object from peopleList, so
     * callers pass the same instances the adapter lists.
     */
    protected void delPeople(final PeopleResponse people) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("OP", "1004");
        map.put("TPID", people.TRAVEL_PERSON_ID);
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String descript) {
                try {
                    peopleList.remove(people);
                    adapterMyPeople.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                Utils.showToast(MyPeopleListActivity.this, descript);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(MyPeopleListActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.llayout_my_people_add:
                startActivityForResult(new Intent(this, AddPeopleActivity.class), 0);
                break;
            case R.id.tv_my_people_del:
                // With nothing checked the button does nothing and no dialog opens.
                if (adapterMyPeople.peopleSelectedList.size() == 0) {
                    return;
                }
                showDelDialog();
                break;
            case R.id.tv_my_people_ok:
                setRightMenu("编辑");
                rlayoutOpera.setVisibility(View.GONE);
                // Unchecking cbAll fires onCheckedChanged only if it was checked, so the explicit
                // setSelectAll(false) below also clears selections made row by row.
                cbAll.setChecked(false);
                adapterMyPeople.setShowCb(false);
                adapterMyPeople.setSelectAll(false);
                break;
            case R.id.flayout_view_title:
                setRightMenu("");
                rlayoutOpera.setVisibility(View.VISIBLE);
                adapterMyPeople.setShowCb(true);
                break;

            default:
                break;
        }
    }

    private void showDelDialog() {
        ShowTipDialog showTipDialog = new ShowTipDialog(this);
        showTipDialog.setTitle("提示");
        showTipDialog.setMessage("确定要删除此出行人吗？");
        showTipDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {
            }
        });
        showTipDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Requests go out back to back and finish independently: if some fail, the ones
                // that succeeded stay removed and only the failures show a toast.
                for (PeopleResponse people : adapterMyPeople.peopleSelectedList) {
                    delPeople(people);
                }
            }
        });
        showTipDialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 全选按钮
        adapterMyPeople.setSelectAll(isChecked);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String flag = getIntent().getStringExtra("flag");
        // The "none_select" flag marks a management-only visit, where tapping a row selects
        // nothing.
        if ("none_select".equals(flag)) {
            return;
        }

        try {
            PeopleResponse peopleResponse = (PeopleResponse) parent.getItemAtPosition(position);

            // A non-null static instance means that confirm screen is open. Age over 17 counts as
            // adult and 17 or under as child. For example, with manNum 2 and two entries already
            // in manArray, tapping a 30-year-old shows "该套餐只能选择2个成人" and returns.
            if (ConfirmOrderUnitActivity.instance != null) {
                if (ConfirmOrderUnitActivity.instance.peopleIdArray.contains(peopleResponse.TRAVEL_PERSON_ID)) {
                    Utils.showToast(this, "该出行人已被添加");
                    return;
                } else if (ConfirmOrderUnitActivity.instance.manArray.size() >= ConfirmOrderUnitActivity.instance.manNum
                    && Utils.getCurrentAgeByBirthdate(peopleResponse.BIRTHDAY) > 17) {
                    Utils.showToast(this, "该套餐只能选择" + ConfirmOrderUnitActivity.instance.manNum + "个成人");
                    return;
                } else if (ConfirmOrderUnitActivity.instance.childArray.size() >= ConfirmOrderUnitActivity.instance.childNum
                    && Utils.getCurrentAgeByBirthdate(peopleResponse.BIRTHDAY) <= 17) {
                    Utils.showToast(this, "该套餐只能选择" + ConfirmOrderUnitActivity.instance.childNum + "个儿童");
                    return;
                }
            }
            
            // A manNum or childNum of 0 switches that check off, and both count checks compare
            // against midList. For example, with childNum 1, manNum 0 and midList empty, a
            // 30-year-old passes the first three checks and is refused by the "仅有儿童价" branch. Both
            // screens are checked if both instances exist.
            if (ConfirmOrderActivity.instance != null) {
                if (ConfirmOrderActivity.instance.peopleIdArray.contains(peopleResponse.TRAVEL_PERSON_ID)) {
                    Utils.showToast(this, "该出行人已被添加");
                    return;
                } else if (ConfirmOrderActivity.instance.manNum != 0 
                        && ConfirmOrderActivity.instance.midList.size() >= ConfirmOrderActivity.instance.manNum
                        && Utils.getCurrentAgeByBirthdate(peopleResponse.BIRTHDAY) > 17) {
                    Utils.showToast(this, "该套餐只能选择" + ConfirmOrderActivity.instance.manNum + "个成人");
                    return;
                } else if (ConfirmOrderActivity.instance.childNum != 0 
                        && ConfirmOrderActivity.instance.midList.size() >= ConfirmOrderActivity.instance.childNum
                        && Utils.getCurrentAgeByBirthdate(peopleResponse.BIRTHDAY) <= 17) {
                    Utils.showToast(this, "该套餐只能选择" + ConfirmOrderActivity.instance.childNum + "个儿童");
                    return;
                } else if (ConfirmOrderActivity.instance.childNum != 0 && Utils.getCurrentAgeByBirthdate(peopleResponse.BIRTHDAY) > 17) {
                    Utils.showToast(this, "该产品仅有儿童价，请选择儿童出行人");
                    return;
                } else if (ConfirmOrderActivity.instance.manNum != 0 && Utils.getCurrentAgeByBirthdate(peopleResponse.BIRTHDAY) <= 17) {
                    Utils.showToast(this, "该产品仅有成人价，请选择成人出行人");
                    return;
                }
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The chosen traveller travels back under the key "people" as a Serializable extra.
            bundle.putSerializable("people", peopleResponse);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            // Any exception here is only printed, and the screen stays open without setting a
            // result.
            e.printStackTrace();
        }
    }
}
