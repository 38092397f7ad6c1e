package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIDialogBase;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.toy.android.ui.common.view.NXPSimpleListArrowItem;
import kr.co.callalin.toy.android.ui.common.view.NXPSimpleListView;

/**
 * The service's terms from the service menu, one row a term title.
 */
public class NPTermsListDialog extends NUIDialogBase {
    private final List<NXToyTerm> terms = new ArrayList<>();

    public static NPTermsListDialog newInstance(Activity activity, String title) {
        NPTermsListDialog dialog = new NPTermsListDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_THEME, getToyDefaultTheme(activity));
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    public void setTermsList(List<NXToyTerm> termsList) {
        terms.clear();
        if (termsList != null) {
            terms.addAll(termsList);
        }
    }

    @NonNull
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        NXPSimpleListView view = (NXPSimpleListView) inflater.inflate(R.layout.nxp_simple_list_view, container, false);
        view.setTitle(getArguments().getString("title", ""));
        view.setOnCloseButtonClickListener(v -> dismiss());
        view.setListAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return terms.size();
            }

            @Override
            public Object getItem(int position) {
                return terms.get(position);
            }

            @Override
            public long getItemId(int position) {
                return terms.get(position).termID;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                NXPSimpleListArrowItem item = convertView instanceof NXPSimpleListArrowItem
                        ? (NXPSimpleListArrowItem) convertView
                        : (NXPSimpleListArrowItem) inflater.inflate(R.layout.nxp_simple_list_arrow_item, parent, false);
                item.setPosition(position);
                String title = terms.get(position).title;
                item.setText(title == null ? "" : title);
                return item;
            }
        });
        return view;
    }
}
