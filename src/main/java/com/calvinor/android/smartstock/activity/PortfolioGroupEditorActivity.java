/*
 * Lets the user manage the app's shared list of portfolios: add one by name, rename or delete one
 * from a long-press menu, and reorder by dragging. Names must be non-empty and unique ignoring
 * case. The last remaining portfolio cannot be deleted. After a delete, unwatchOrphans drops quote
 * entries for symbols that no remaining portfolio holds and that are not market indexes. Every
 * change is made in place on app.getPortfolios(), and a first Back press saves them.
 */
package com.calvinor.android.smartstock.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvinor.android.common.utils.StringUtils;
import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.TouchListView;
import com.calvinor.android.smartstock.adapter.PortfolioEditorAdapter;
import com.calvinor.android.smartstock.model.PortfolioV2;
import com.calvinor.android.smartstock.model.PositionV2;
import com.calvinor.android.smartstock.utils.StockIndexes;

import java.util.ArrayList;
import java.util.List;

public class PortfolioGroupEditorActivity extends BaseActivity {

    TouchListView groupList;
    PortfolioEditorAdapter groupAdapter;
    Button searchButton;
    EditText searchEditText;
    ArrayList<PortfolioV2> portfolios;
    /**
     * Set after a delete or a rename. Adding a portfolio leaves it unchanged.
     */
    boolean dirty;

    /**
     * Returns a fixed 5 dp as whole pixels, rounded to the nearest pixel: density 1.5 gives
     * 5*1.5+0.5 = 8, and density 2.0 gives 10.
     */
    private int dpToPx() {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (5 * scale + 0.5f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent().getExtras();

        setContentView(R.layout.portfolio_group_editor);

        TextView textView = (TextView) findViewById(R.id.headerTitle);
        textView.setText(getString(R.string.edit_portfolio_group_title) + " " + getString(R.string.sort_position_prompt));
        setupHeader(false);

        groupList = (TouchListView) findViewById(R.id.list);
        portfolios = app.getPortfolios();
        // The adapter wraps the shared list itself, so every add, remove and rename below works on
        // that list and then refreshes the view.
        groupAdapter = new PortfolioEditorAdapter(this, portfolios);

        groupList.setAdapter(groupAdapter);
        groupList.setDropListener(dropListener);
        // Registering the list makes a long press call onCreateContextMenu, which builds the
        // rename and delete entries.
        registerForContextMenu(groupList);

        searchButton = (Button) findViewById(R.id.searchButton);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {

                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                }

                // The name is not trimmed, so "Tech " and "Tech" are different names here.
                final String text = searchEditText.getText().toString();
                boolean isOk = true;
                PortfolioV2 current = null;

                if (!StringUtils.isEmpty(text)) {
                    for (int i = 0; i < portfolios.size(); i++) {
                        // current is never assigned in this method, so every existing portfolio is
                        // compared and any name match ignoring case blocks the add.
                        if (current == null || !portfolios.get(i).equals(current)) {
                            if (text.equalsIgnoreCase(portfolios.get(i).getName())) {
                                isOk = false;
                                Toast.makeText(PortfolioGroupEditorActivity.this, getString(R.string.portfolio_name_duplicate), Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }

                } else {
                    isOk = false;
                    Toast.makeText(PortfolioGroupEditorActivity.this, getString(R.string.portfolio_name_needed), Toast.LENGTH_SHORT).show();
                }

                if (isOk) {
                    PortfolioV2 item = new PortfolioV2();
                    item.setName(text);
                    // New portfolios are appended at the end of the list.
                    portfolios.add(item);
                    if (groupAdapter != null) {
                        groupAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onCreateContextMenu(android.view.ContextMenu menu, android.view.View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(getString(R.string.opt));
        PortfolioV2 portfolio = null;
        try {
            // The row id from the menu info is used directly as an index into portfolios. If this
            // fails, the menu keeps the generic title and gets no items.
            final int index = (int) ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
            portfolio = portfolios.get(index);
            menu.setHeaderTitle(portfolio.getName());
        } catch (Exception e) {
        }

        if (portfolio != null) {
            String opt = getString(R.string.rename);
            MenuItem item = menu.add(Menu.NONE, 0, Menu.NONE, opt);
            item.setOnMenuItemClickListener(renameItemListener);

            // The delete entry is only offered while more than one portfolio exists, so the last
            // group can only be renamed.
            if (portfolios.size() > 1) {
                opt = getString(R.string.portfolio_group_menu_delete);
                item = menu.add(Menu.NONE, 1, Menu.NONE, opt);
                item.setOnMenuItemClickListener(deleteItemListener);
            }
        }


        super.onCreateContextMenu(menu, v, menuInfo);
    }

    private MenuItem.OnMenuItemClickListener deleteItemListener = new MenuItem.OnMenuItemClickListener() {
        public final boolean onMenuItemClick(MenuItem item) {
            // Repeats the at-least-one rule at click time and shows a toast instead of deleting.
            if (portfolios.size() <= 1) {
                Toast.makeText(PortfolioGroupEditorActivity.this, getString(R.string.can_not_remove_last_portfolio), Toast.LENGTH_SHORT).show();
                return true;
            }

            ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
            try {
                final int index = (int) ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
                final PortfolioV2 portfolio = portfolios.get(index);

                // The symbols are collected before the portfolio is removed, because
                // unwatchOrphans needs them and checks only the portfolios that remain.
                List<String> positionCodes = new ArrayList<String>();
                List<PositionV2> positions = portfolio.getPositions();
                if (positions != null)
                for (PositionV2 position : positions) {
                	positionCodes.add(position.getSymbol());
                }

                portfolios.remove(index);
                unwatchOrphans(positionCodes);
                groupAdapter.notifyDataSetChanged();
                dirty = true;
            } catch (Exception e) {
            }

            return true;
        }
    };

    private MenuItem.OnMenuItemClickListener renameItemListener = new MenuItem.OnMenuItemClickListener() {
        public final boolean onMenuItemClick(MenuItem item) {
            ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
            try {
                final int index = (int) ((AdapterView.AdapterContextMenuInfo) menuInfo).id;

                final PortfolioV2 portfolio = portfolios.get(index);
                AlertDialog.Builder builder = new AlertDialog.Builder(PortfolioGroupEditorActivity.this);

                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle(getString(R.string.rename_message));

                final EditText text = new EditText(PortfolioGroupEditorActivity.this);
                text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                text.setText(portfolio.getName());
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        final String inText = text.getText().toString();

                        boolean isOk = true;
                        if (StringUtils.isEmpty(inText)) {
                            isOk = false;
                            Toast.makeText(PortfolioGroupEditorActivity.this, getString(R.string.portfolio_name_needed), Toast.LENGTH_SHORT).show();
                        } else {
                            for (int i = 0; i < portfolios.size(); i++) {
                                // The portfolio being renamed is skipped, so keeping its own name
                                // or changing only its case, such as "Tech" to "tech", is
                                // accepted.
                                if (portfolio == null || !portfolios.get(i).equals(portfolio)) {
                                    if (inText.equalsIgnoreCase(portfolios.get(i).getName())) {
                                        isOk = false;
                                        Toast.makeText(PortfolioGroupEditorActivity.this, getString(R.string.portfolio_name_duplicate), Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                }
                            }
                        }

                        if (isOk) {
                            dirty = true;
                            portfolio.setName(inText);
                            groupAdapter.notifyDataSetChanged();
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog alertDialog = builder.create();
                // The editor is set as the dialog's view with 5 dp padding on every side, using
                // dpToPx for each edge.
                alertDialog.setView(text, dpToPx(), dpToPx(), dpToPx(), dpToPx());
                alertDialog.show();
            } catch (Exception e) {
            }

            return true;
        }
    };

    /**
     * Removes quote entries for the given symbols that are not market indexes and that no
     * portfolio in the current list still holds. For example, if a deleted group held A and B and
     * another group still holds B, only A is removed and the log shows 1.
     */
    public final void unwatchOrphans(List<String> positionCodes) {
    	int removeCount = 0;
    	
    	List<String> allWatchingSymbols = new ArrayList<String>();
    	
    	for (PortfolioV2 portfolio : portfolios) {
    		List<PositionV2> positions = portfolio.getPositions();
        	// Every remaining portfolio's positions are read without a null check, unlike the
        	// delete listener.
        	for (PositionV2 position : positions) {
        		allWatchingSymbols.add(position.getSymbol());
        	}
    	}
    	
    	for (String positionCode : positionCodes) {
    		if (!StockIndexes.containsIndex(positionCode)) {
        		if (!allWatchingSymbols.contains(positionCode)) {
        			removeCount ++;
        			app.getQuotes().getItems().keySet().remove(positionCode);
        		}
    		}
    	}
    	
    	Log.v("SmartStock", "unwatch symbol " + removeCount);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event saves the shared list, so repeats from a held key are skipped
        // before the default handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            app.savePortfolios();
        }
        return super.onKeyDown(keyCode, event);
    }

    private TouchListView.DropListener dropListener = new TouchListView.DropListener() {
        @Override
        public final void drop(int from, int to) {
            // The dragged group is removed and then inserted at the target index, so the order in
            // the shared list changes along with the display.
            PortfolioV2 item = groupAdapter.getItem(from);
            groupAdapter.remove(item);
            groupAdapter.insert(item, to);
        }
    };

}
