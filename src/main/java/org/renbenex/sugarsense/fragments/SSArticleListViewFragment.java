/*
 * Lists the articles of one content category. The category comes either from the constructor or,
 * when Android rebuilds the fragment, from the "category_id" argument matched against
 * SSContentManager's categories. The article list arrives through a callback from
 * MTContentManager, which is also handed the list to keep under the category name. Only then is
 * the adapter filled and attached.
 */
package org.renbenex.sugarsense.fragments;

import android.os.Bundle;
import android.widget.ListView;

import java.util.List;

import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.content.MTArticle;
import org.renbenex.medtracker.content.MTArticleListListener;
import org.renbenex.medtracker.content.MTCategory;
import org.renbenex.medtracker.content.MTContentManager;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.adapter.SSArticleListViewAdapter;
import org.renbenex.sugarsense.content.SSContentManager;

public class SSArticleListViewFragment extends MTFragment {
    
    MTCategory mCategory;
    ListView articleListView;
    SSArticleListViewAdapter articleAdapter;
    
    /**
     * Android recreates fragments through the no-argument constructor, which leaves mCategory
     * unset; it is then found again by the category id kept in the arguments.
     */
    public SSArticleListViewFragment() {
    }
    
    /**
     * The id is stored in the arguments so the category can be found again after a rebuild.
     */
    public SSArticleListViewFragment(MTCategory category) {
        mCategory = category;
        Bundle args = new Bundle();
        args.putInt("category_id", category.getCategoryId());
        setArguments(args);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mCategory == null && getArguments() != null) {
            // The loop does not stop at a match, so if two categories shared an id the last one
            // would win.
            for (MTCategory category : SSContentManager.getInstance().getAllCategory()) {
                if (category.getCategoryId() == getArguments().getInt("category_id")) {
                    mCategory = category;
                }
            }
        }
        // When no category was passed and none matched the stored id, the screen stays empty.
        if (mCategory == null) {
            return;
        }
        articleListView = (ListView)findViewById(R.id.article_listview_content);
        articleAdapter = new SSArticleListViewAdapter(getActivity());
        articleAdapter.setCategory(mCategory);
        // The adapter is set only in the callback, so the list view shows nothing until the
        // articles arrive.
        MTContentManager.getInstance().getArticleListByCategory(mCategory, new MTArticleListListener() {
            @Override
            public void onArticleListReceived(List<MTArticle> articleList) {
                MTContentManager.getInstance().putArticles(mCategory.getCategoryName(), articleList);
                articleAdapter.setArticleList(articleList);
                articleListView.setAdapter(articleAdapter);
            }
        });
        
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.article_listview;
    }

}
