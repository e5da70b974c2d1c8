/*
 * Lets the user edit the positions of one portfolio, chosen by the "portfolioIndex" extra from the
 * app's shared portfolio list. A typed query and the market chosen in the spinner start a
 * SymbolSearchTask after a 100 ms delay. The task first checks the app's JSON cache, then asks the
 * symbol service, and reports back to resultHandler as code 10, 11 or 12. On code 10 the handler
 * shows a pick list, and the chosen stock is added to the top of the portfolio's positions.
 * Dragging rows reorders the positions, and a first Back press saves every portfolio.
 */
package com.calvinor.android.smartstock.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calvinor.android.common.http.HttpHelper;
import com.calvinor.android.common.ui.common.ProgressDialog;
import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.TouchListView;
import com.calvinor.android.smartstock.adapter.PositionEditorAdapter;
import com.calvinor.android.smartstock.adapter.SymbolAdapter;
import com.calvinor.android.smartstock.model.PortfolioV2;
import com.calvinor.android.smartstock.model.PositionV2;
import com.calvinor.android.smartstock.utils.StockIndex;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the portfolio's own position list in place, so changes reach the app's shared data and are
 * written out by savePortfolios on Back.
 */
public class PortfolioEditorActivity extends BaseActivity {

    TextView headerTitleView;
    TouchListView positionList;
    PositionEditorAdapter positionAdapter;
    ImageButton searchButton;
    EditText searchEditText;
    Spinner marketSpinner;
    PortfolioV2 portfolio;
    ArrayList<PortfolioV2> portfolios;
    /**
     * Row picked in the search-result dialog. It is -1 while no dialog is open and is reset to 0
     * whenever a dialog is shown, so OK without a tap takes the first result.
     */
    public int selectedIndex = -1;
    /**
     * Last JSON array delivered with code 10. The OK button reads the picked entry from here, not
     * from the displayed list.
     */
    JSONArray searchResults;
    // 10: results found, 11: no result, 12: network failure
    Handler resultHandler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            // Results that arrive while the activity is not resumed are dropped, so no dialog or
            // toast is shown over a paused screen.
            if (!resumed) {
                return;
            }

            switch (msg.what) {
            case 10:
                selectedIndex = -1;

                searchResults = (JSONArray) msg.obj;
                AlertDialog.Builder builder = new AlertDialog.Builder(PortfolioEditorActivity.this);
                builder.setTitle(getString(R.string.position_choose_stock));

                int len = searchResults.length();
                List<StockIndex> stockIndexes = new ArrayList<StockIndex>();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = null;

                    // An entry that cannot be read as an object is left out of the list instead of
                    // aborting the whole dialog.
                    try {
                        obj = searchResults.getJSONObject(i);
                    } catch (JSONException e) {
                    }

                    if (obj == null) {
                        continue;
                    }

                    String symbol = obj.optString("id");
                    String market = obj.optString("market");
                    String name = obj.optString("name");
                    
                    // The displayed key has the form market:id, for example "HKG:00700". The same
                    // form is used for position symbols when adding and checking duplicates.
                    stockIndexes.add(new StockIndex(market + ":" + symbol, name));
                }

                // If every entry was unreadable, the user gets the same no-result toast as code 11
                // and no empty dialog appears.
                if (stockIndexes.size() == 0) {
                    Toast.makeText(PortfolioEditorActivity.this, getString(R.string.search_no_result), Toast.LENGTH_SHORT).show();
                    return;
                }

                selectedIndex = 0;
                builder.setSingleChoiceItems(new SymbolAdapter(PortfolioEditorActivity.this, stockIndexes, true), 0,
                        new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                selectedIndex = which;
                            }
                        }
                        );
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        try {
                            // getString throws when id, name or market is missing, and the catch
                            // below then ends the click without adding anything.
                            JSONObject json = searchResults.getJSONObject(selectedIndex);
                            if (json != null) {
                                String symbol = json.getString("id");
                                String name = json.getString("name");
                                String market = json.getString("market");
                                symbol = market + ":" + symbol;
                                
                                // Duplicates are matched by exact market:id string, so the same id
                                // under another market counts as a different position.
                                boolean existing = false;
                                List<PositionV2> positions = portfolio.getPositions();
                                for (PositionV2 position : positions) {
                                	if (position.getSymbol().equals(symbol)) {
                                		existing = true;
                                		break;
                                	}
                                }
                                
                                if (existing) {
                                    Toast.makeText(PortfolioEditorActivity.this, getString(R.string.position_exist), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                
                                PositionV2 position = new PositionV2(symbol, name);
                                // Inserting at index 0 puts the new stock at the top of the list,
                                // and the adapter is then told to redraw.
                                portfolio.getPositions().add(0, position);
                                if (positionAdapter != null) {
                                    positionAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.create().show();
                
                break;
            case 11:
                Toast.makeText(PortfolioEditorActivity.this, getString(R.string.search_no_result), Toast.LENGTH_SHORT).show();
                break;
            case 12:
                Toast.makeText(PortfolioEditorActivity.this, getString(R.string.network_pls_retry), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The app's default market decides which spinner entry comes first and which market is
        // searched before the user picks one.
        hkFirst = app.isHongKongMarket();
        
        Bundle extras = getIntent().getExtras();
        // getExtras() and the index are used without checks, so the launching intent must carry a
        // valid "portfolioIndex".
        int portfolioIndex = extras.getInt("portfolioIndex");
        
        portfolios = app.getPortfolios();
        portfolio = portfolios.get(portfolioIndex);
        
        setContentView(R.layout.portfolio_editor);
        setupHeader(false);
        
        positionList = (TouchListView) findViewById(R.id.list);
        // The adapter wraps the portfolio's live position list, so additions in the handler appear
        // once notifyDataSetChanged is called.
        positionAdapter = new PositionEditorAdapter(PortfolioEditorActivity.this, portfolio.getPositions());
        positionList.setAdapter(positionAdapter);
        positionList.setDropListener(dropListener);
        
        headerTitleView = (TextView) findViewById(R.id.headerTitle);
        
        String title = portfolio.getName();
        if (title == null) {
        	title = getString(R.string.unknown_group);
        }
        setTitle(String.format(getString(R.string.edit_portfolio), title));
        headerTitleView.setText(R.string.sort_position_prompt);
        
        searchButton = (ImageButton) findViewById(R.id.searchButton);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent kEvent) {
                boolean handled = false;
                // Only the keyboard's search action is consumed. Other editor actions return false
                // and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    final String q = searchEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(q)) {
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hiding the keyboard can fail when nothing has focus, and that
                            // failure is ignored so the search still starts.
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e) {
                        }

                        // q and the current hkSelected are captured now and the task starts 100 ms
                        // later on the main thread, after the keyboard has begun to close.
                        resultHandler.postDelayed(new Runnable() {
                            public final void run() {
                                new SymbolSearchTask(PortfolioEditorActivity.this)
                                            .execute(q, hkSelected);
                            }
                        }, 100L);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        
        marketSpinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(PortfolioEditorActivity.this,
                android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        String hkString = getString(R.string.edit_hk);
        String hsString = getString(R.string.edit_hs);
        // Entry order follows hkFirst, so position 0 is the app's default market.
        if (hkFirst) {
            spinnerAdapter.add(hkString);
            spinnerAdapter.add(hsString);
        } else {
            spinnerAdapter.add(hsString);
            spinnerAdapter.add(hkString);
        }
        hkSelected = hkFirst;

        marketSpinner.setAdapter(spinnerAdapter);
        marketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public final void onNothingSelected(AdapterView<?> parent) {
            }
            public final void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                // Spinner position is mapped back to a market. With hkFirst true, position 0 means
                // HK. With hkFirst false, position 1 means HK, so picking row 0 searches the other
                // market.
                boolean hkSelected = true;
                if (hkFirst) {
                    hkSelected = position == 0;
                } else {
                    hkSelected = position == 1;
                }
                PortfolioEditorActivity.this.hkSelected = hkSelected;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                final String q = searchEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(q)) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                    }

                    resultHandler.postDelayed(new Runnable() {
                        public final void run() {
                            new SymbolSearchTask(PortfolioEditorActivity.this)
                                        .execute(q, hkSelected);
                        }
                    }, 100L);
                }
            }
        });
    }
    
    /**
     * Drops the symbol's entry from the app's quote items only when
     * PortfolioActivity.canRemoveSymbol agrees for the current portfolio list.
     */
    public final void removeSymbol(String symbol) {
    	if (PortfolioActivity.canRemoveSymbol(portfolios, symbol)) {
    		Log.v("SmartStock", "can remove");
    		this.app.getQuotes().getItems().keySet().remove(symbol);
    	}
    }
    
    /**
     * Market to search. It is true for HK and sends for=hk, false sends for=cn. It is updated by
     * the spinner.
     */
    boolean hkSelected = false;
    /**
     * Whether the HK entry is listed first in the spinner, taken from the app setting in onCreate.
     */
    boolean hkFirst = false;
    
    /**
     * Runs one symbol lookup off the main thread. Results go only through resultHandler messages,
     * and the String result is always null.
     */
    final class SymbolSearchTask extends AsyncTask<Object, Void, String> {

        ProgressDialog progressDialog = null;
        Context context;

        SymbolSearchTask(Context context) {
            this.context = context;
        }

        /**
         * Expects obj[0] as the query String and obj[1] as a Boolean market flag, the order used
         * by both execute calls.
         */
        private String querySymbols(Object... obj) {
            String q = (String) obj[0];
            boolean hkSelected = (Boolean) obj[1];

            // Cache key is query plus market flag, for example "tencent_true", so the same text
            // searched in HK and CN is cached separately.
            JSONArray results = app.getJsonCache().get(q + "_" + String.valueOf(hkSelected));
            if (results != null) {
                if (results.length() > 0) {
                    resultHandler.sendMessage(resultHandler.obtainMessage(10, results));
                } else {
                    resultHandler.sendMessage(resultHandler.obtainMessage(11));
                }
                return null;
            }

            HttpHelper http = app.getHttpHelper();
            String requestUrl = "http://apps.quotes.example/smartstock/symbol_query" + "?new=true" + "&" + "q=" + HttpHelper.urlEncode(q);

            if (hkSelected) {
                requestUrl += "&for=hk";
            } else {
                requestUrl += "&for=cn";
            }

            String string = null;

            try {
                // A thrown error is treated like a null reply so that the single retry below still
                // happens.
                string = http.requestString(requestUrl, null, "UTF-8", true);
            } catch (Exception e) {
            }

            // retry once after a short pause
            if (string == null) {
                try {
                    // Waits two seconds on the background thread before the one retry. If the
                    // retry also gives null, the user sees code 12.
                    Thread.sleep(2 * 1000L);
                } catch (InterruptedException e) {
                }

                string = http.requestString(requestUrl, null, "UTF-8", true);
            }

            if (string == null) {
                resultHandler.sendMessage(resultHandler.obtainMessage(12));
                return null;
            }

            // The service's "[null]" reply, matched ignoring case, is treated as no result rather
            // than parsed.
            if (string.equalsIgnoreCase("[null]")) {

                resultHandler.sendMessage(resultHandler.obtainMessage(11));
                return null;

            } else {
                try {
                    JSONArray jsonObj = new JSONArray(string);
                    if (jsonObj.length() > 0) {
                        // Only non-empty arrays are cached, so an empty or failed search is asked
                        // again next time.
                        app.getJsonCache().put(q + "_" + String.valueOf(hkSelected), jsonObj);
                        resultHandler.sendMessage(resultHandler.obtainMessage(10, jsonObj));
                    } else {
                        resultHandler.sendMessage(resultHandler.obtainMessage(11));
                    }
                } catch (Exception e) {
                    // A reply that is not a JSON array is shown as no result, not as a network
                    // failure.
                    resultHandler.sendMessage(resultHandler.obtainMessage(11));
                }
            }

            return null;
        }

        @Override
        protected final String doInBackground(Object... obj) {
            return querySymbols(obj);
        }

        @Override
        protected final void onPostExecute(String result) {
            // The dialog is dismissed here, after querySymbols has already posted its message, so
            // the handler runs its result before or around this point.
            super.onPostExecute(result);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            // The search box is cleared at once. The query was already captured, so this does not
            // change the search.
            searchEditText.setText("");
            // The progress dialog is skipped when paused, and progressDialog then stays null for
            // onPostExecute.
            if (resumed) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getString(R.string.searching));
                progressDialog.show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event saves, so held-key repeats do not save again. The default
        // handling that follows closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            app.savePortfolios();
        }

        return super.onKeyDown(keyCode, event);
    }

    private TouchListView.DropListener dropListener = new TouchListView.DropListener() {
        @Override
        public final void drop(int from, int to) {
            PositionV2 item = positionAdapter.getItem(from);
            positionAdapter.remove(item);
            positionAdapter.insert(item, to);
        }
    };

}
