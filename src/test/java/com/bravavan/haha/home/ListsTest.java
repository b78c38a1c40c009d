/*
 * Robolectric tests that open the home list screens, tap their rows, footers, chips and dialogs,
 * and check the rows and intents that result. The data comes from tables on StandIn.server. Some
 * tests add rows with copies to get a second page, or take an op out of StandIn.server.ops to make
 * one request fail. The usual order is: open a screen, click, call StandIn.settle(), then read the
 * adapter, a toast or the next started intent. titles and footer read rows straight from a list's
 * adapter. They rely on the footer being the list's last position.
 */
package com.bravavan.haha.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.mine.ImageBigActivity;
import com.bravavan.haha.response.ProductResponse;
import com.bravavan.haha.server.StandInServer;
import com.bravavan.haha.tools.MyPreferences;
import com.bravavan.haha.view.LineBreakLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * JUnit runs this before every test. The tests below add rows and remove ops without undoing
     * every change, so each test begins from StandIn.reset().
     */
    @Before
    public void setUp() {
        StandIn.reset();
    }

    /** The titles of the products of a list, from the first row after its headers. */
    private static List<String> titles(ListView list, int first) {
        // Collects titles from position first up to, but not including, the last position, which
        // holds the footer. For example, one header, two products and a footer give getCount() 4,
        // and first = 1 reads positions 1 and 2. Counting a header would fail the cast to
        // ProductResponse.
        List<String> titles = new ArrayList<>();
        for (int i = first; i < list.getCount() - 1; i++) {
            titles.add(((ProductResponse) list.getItemAtPosition(i)).TITLE);
        }
        return titles;
    }

    /** The text of a list's "查看更多" footer; a tap on it loads the next page. */
    private static TextView footer(ListView list) {
        // The footer is the adapter's last position. getView with a null convertView builds a new
        // row from the adapter's current state, and that row's first child is the TextView that
        // takes the tap.
        return (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
    }

    /** Ten more copies of the seed row, so that a list has a second page. */
    private static void copies(String table, JsonObject row, String field) {
        // The seed lists used here hold two matching rows, so ten copies make twelve. That fills a
        // first page of ten and leaves two for the next page.
        for (int i = 0; i < 10; i++) {
            // deepCopy keeps the seed row unchanged, so the key set on each copy does not change
            // the other rows.
            JsonObject copy = row.deepCopy();
            // Gives each copy its own key, "x0" to "x9", so the copies are told apart. In the ZY
            // test "x9" ends up as the twelfth category.
            copy.addProperty(field, "x" + i);
            StandIn.server.table(table).add(copy);
        }
    }

    @Test
    public void searchKeepsAndClearsHistory() {
        SearchActivity search = StandIn.open(SearchActivity.class, new Intent());
        EditText keyword = search.findViewById(R.id.et_search);
        // Robolectric's activity answers the focus the test sets
        shadowOf(search).setCurrentFocus(keyword);
        // With the keyword still empty, a search action stops at the toast and sends no search.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

        keyword.setText("海");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIn.settle();
        ListView list = search.findViewById(R.id.lv_search_list);
        assertEquals("[海洋馆亲子两日游, 海滨营地一日游]", titles(list, 1).toString());
        // With one header at position 0, position 2 is the second result, whose pid is "105".
        list.performItemClick(null, 2, 2);
        assertEquals("105", shadowOf(search).getNextStartedActivity().getStringExtra("pid"));
        keyword.setText("营");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        keyword.setText("海");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIn.settle();
        MyPreferences preferences = MyPreferences.getInstance(search);
        // "海" searched again comes first and is not stored twice, so the history reads newest
        // first: "海,营".
        assertEquals("海,营", preferences.getProductHistory());

        // the history, shown next time: a chip searches again
        search = StandIn.open(SearchActivity.class, new Intent());
        LineBreakLayout history = search.findViewById(R.id.lbl_search_history);
        assertEquals(2, history.getChildCount());
        // Chip 1 is the older keyword, "营". Tapping it searches again and lists both products
        // whose titles contain it.
        history.getChildAt(1).performClick();
        StandIn.settle();
        assertEquals("[森林营地三日研学, 海滨营地一日游]", titles((ListView) search.findViewById(R.id.lv_search_list), 1).toString());
        // The title action opens a confirm dialog. Confirming it empties the stored history.
        search.findViewById(R.id.flayout_view_title).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_tip_confirm).performClick();
        assertEquals("", preferences.getProductHistory());
    }

    @Test
    public void projectListSortsAndFiltersByAge() {
        ProjectListActivity projects = StandIn.open(ProjectListActivity.class,
                new Intent().putExtra("cid", "11").putExtra("title", "亲子游").putExtra("index", "0"));
        ListView list = projects.findViewById(R.id.xlv_project_list);
        assertEquals("[海洋馆亲子两日游, 海滨营地一日游]", titles(list, 1).toString());
        // The first tap on price sort swaps the two trips, and the second tap puts them back, so
        // the sort flips direction on each tap.
        projects.findViewById(R.id.flayout_project_list_price_sort).performClick();
        StandIn.settle();
        assertEquals("[海滨营地一日游, 海洋馆亲子两日游]", titles(list, 1).toString());
        projects.findViewById(R.id.flayout_project_list_price_sort).performClick();
        StandIn.settle();
        assertEquals("[海洋馆亲子两日游, 海滨营地一日游]", titles(list, 1).toString());

        projects.findViewById(R.id.flayout_project_list_filter).performClick();
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        // This dialog applies the filter from its negative button. With no minimum age it only
        // shows the toast.
        filter.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.settle();
        assertEquals("请输入最小年龄", ShadowToast.getTextOfLatestToast());
        projects.findViewById(R.id.flayout_project_list_filter).performClick();
        filter = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) filter.findViewById(R.id.et_view_input_min)).setText("11");
        ((EditText) filter.findViewById(R.id.et_view_input_max)).setText("12");
        // An age range of 11 to 12 leaves only the first trip.
        filter.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.settle();
        assertEquals("[海洋馆亲子两日游]", titles(list, 1).toString());

        // the tickets category lists tickets, which open their own details
        projects = StandIn.open(ProjectListActivity.class, new Intent().putExtra("title", "门票").putExtra("index", "5"));
        list = projects.findViewById(R.id.xlv_project_list);
        assertEquals("[欢乐谷门票, 动物园亲子套票]", titles(list, 1).toString());
        list.performItemClick(null, 1, 1);
        assertEquals(ProductDetailsPWActivity.class.getName(),
                shadowOf(projects).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void projectListLoadsTheFailedPageAgain() {
        copies("products", StandIn.server.find("products", "ID", "105"), "ID");
        ProjectListActivity projects = StandIn.open(ProjectListActivity.class,
                new Intent().putExtra("cid", "11").putExtra("title", "亲子游").putExtra("index", "0"));
        ListView list = projects.findViewById(R.id.xlv_project_list);
        assertEquals(10, titles(list, 1).size());
        // Taking op 2000 out makes the next-page request fail with the server's unknown-operation
        // toast. The op goes back before the second tap so that tap can succeed.
        StandInServer.Op trips = StandIn.server.ops.remove("2000");
        footer(list).performClick();
        StandIn.settle();
        StandIn.server.ops.put("2000", trips);
        assertEquals("未知的操作 2000", ShadowToast.getTextOfLatestToast());
        footer(list).performClick();
        StandIn.settle();
        // The retried page adds only the two remaining rows, 10 + 2 = 12, so the failed attempt
        // added nothing and duplicated nothing.
        assertEquals(12, titles(list, 1).size());
    }

    @Test
    public void zyShowsSubcategoriesAboveTrips() {
        ZYActivity zy = StandIn.open(ZYActivity.class, new Intent().putExtra("title", "自营精选"));
        // Child 0 of the pager is the grid for the first page of categories. Its position 1 is
        // category "12".
        GridView grid = (GridView) ((ViewPager) zy.findViewById(R.id.viewpager)).getChildAt(0);
        grid.performItemClick(null, 1, 1);
        Intent category = shadowOf(zy).getNextStartedActivity();
        assertEquals("12", category.getStringExtra("cid"));
        assertEquals("研学营", category.getStringExtra("title"));

        ListView list = zy.findViewById(R.id.xlv_home_project);
        // This list has two header rows, so product titles start at position 2.
        assertEquals(3, titles(list, 2).size());
        list.performItemClick(null, 1, 1);
        // Position 1 is a header row, so tapping it starts nothing.
        assertNull(shadowOf(zy).getNextStartedActivity());
        list.performItemClick(null, 2, 2);
        assertEquals("101", shadowOf(zy).getNextStartedActivity().getStringExtra("pid"));

        // twelve categories: ten on the first page, two on the second
        copies("categories", StandIn.server.find("categories", "CID", "12"), "CID");
        zy = StandIn.open(ZYActivity.class, new Intent().putExtra("title", "自营精选"));
        ViewPager pages = zy.findViewById(R.id.viewpager);
        // Twelve categories at ten per page make two pages.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(10, ((GridView) pages.getChildAt(0)).getCount());
        pages.setCurrentItem(1);
        ((GridView) pages.getChildAt(1)).performItemClick(null, 1, 1);
        // Position 1 on page two is the twelfth category, the last copy, "x9".
        assertEquals("x9", shadowOf(zy).getNextStartedActivity().getStringExtra("cid"));
    }

    @Test
    public void supplierSalesReviewsAndLeaders() {
        GsDetailsActivity gs = StandIn.open(GsDetailsActivity.class, new Intent().putExtra("gsId", "s1"));
        assertEquals("哈哈旅行社", ((TextView) gs.findViewById(R.id.tv_gs_details_name)).getText().toString());
        ListView products = gs.findViewById(R.id.xlv_gs_details_project);
        // The supplier's product list also has two header rows, so position 3 is the second
        // product, pid "102".
        assertEquals("[海洋馆亲子两日游, 森林营地三日研学]", titles(products, 2).toString());
        products.performItemClick(null, 3, 3);
        assertEquals("102", shadowOf(gs).getNextStartedActivity().getStringExtra("pid"));

        SaleListActivity sales = StandIn.open(SaleListActivity.class, new Intent().putExtra("pid", "101"));
        ListView buyers = sales.findViewById(R.id.xlv_sale_list);
        // Two buyers plus the header and the footer.
        assertEquals(2 + 2, buyers.getCount());
        ViewGroup row = (ViewGroup) buyers.getAdapter().getView(1, null, buyers);
        assertEquals("乐园商家", ((TextView) row.findViewById(R.id.tv_adapter_sale_name)).getText().toString());
        // The row shows the buyer's adult and child counts.
        assertEquals("成人1  儿童1", ((TextView) row.findViewById(R.id.tv_adapter_sale_num)).getText().toString());

        // a failed second page leaves "查看更多" to tap again
        copies("sales", StandIn.server.where("sales", "PRODUCTID", "101").get(0), "NICKNAME");
        sales = StandIn.open(SaleListActivity.class, new Intent().putExtra("pid", "101"));
        buyers = sales.findViewById(R.id.xlv_sale_list);
        // Op 4006 serves the buyers' pages. Without it the second page fails, and the footer has
        // to stay tappable.
        StandInServer.Op buyersOp = StandIn.server.ops.remove("4006");
        footer(buyers).performClick();
        StandIn.settle();
        StandIn.server.ops.put("4006", buyersOp);
        assertEquals("查看更多", footer(buyers).getText().toString());

        EvaluateListActivity reviews = StandIn.open(EvaluateListActivity.class, new Intent().putExtra("pid", "101"));
        ListView list = reviews.findViewById(R.id.xlv_sale_list);
        // The reviews screen reuses the sales list's layout id. Its count is two reviews plus the
        // header and footer.
        assertEquals(2 + 2, list.getCount());
        list.performItemClick(null, 2, 2);
        Intent review = shadowOf(reviews).getNextStartedActivity();
        assertEquals("e1", review.getStringExtra("eid"));

        // Opens the details with the same intent the review tap started, so "eid" is "e1".
        EvaluateDetailsActivity details = StandIn.open(EvaluateDetailsActivity.class, review);
        assertEquals("套餐：成人价", ((TextView) details.findViewById(R.id.tv_evaluate_details_type)).getText().toString());
        assertEquals("5.0分", ((TextView) details.findViewById(R.id.tv_evaluate_details_score)).getText().toString());
        assertEquals(1, ((ListView) details.findViewById(R.id.mlv_evaluate_details_reply)).getCount());
        LinearLayout pictures = details.findViewById(R.id.llayout_evaluate_details_pics);
        assertEquals(2, pictures.getChildCount());
        pictures.getChildAt(1).performClick();
        Intent big = shadowOf(details).getNextStartedActivity();
        assertEquals(ImageBigActivity.class.getName(), big.getComponent().getClassName());
        // The big-image screen gets the index of the tapped picture, here 1.
        assertEquals(1, big.getIntExtra("index", 0));

        TeacherListActivity leaders = StandIn.open(TeacherListActivity.class, new Intent());
        ((ListView) leaders.findViewById(R.id.xlv_sale_list)).performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(leaders).getResultCode());
        // Leader row 1 returns tid "2" with RESULT_OK.
        assertEquals("2", shadowOf(leaders).getResultIntent().getStringExtra("tid"));
    }
}
