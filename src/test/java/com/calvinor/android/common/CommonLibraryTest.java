/*
 * Each test builds its input in place and puts it through one library piece. Model objects go
 * through JsonUtils.encode and decode, entity-laden text goes through StringDecoder, and requests
 * go through HttpHelper to the server started in that test. Entries go through LruCache and
 * FileCache. Only the HTTP test needs the server; the others share nothing but the Robolectric
 * application context.
 */
package com.calvinor.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvinor.android.common.cache.FileCache;
import com.calvinor.android.common.cache.LruCache;
import com.calvinor.android.common.http.HttpHelper;
import com.calvinor.android.common.utils.JsonUtils;
import com.calvinor.android.smartstock.model.Alarm;
import com.calvinor.android.smartstock.model.Alarms;
import com.calvinor.android.smartstock.model.Notes;
import com.calvinor.android.smartstock.model.PortfolioV2;
import com.calvinor.android.smartstock.model.PositionV2;
import com.calvinor.android.smartstock.model.SimpleQuote;
import com.calvinor.android.smartstock.model.SimpleQuotes;
import com.calvinor.android.smartstock.model.Transaction;
import com.calvinor.android.text.decoder.StringDecoder;

import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.StockData;

/**
 * Rules of the vendor library that the app's jobs rest on: stored data survives JSON, news text
 * loses its HTML entities, pages come over HTTP, caches drop what is old or least used.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonLibraryTest {

	/** Each stored object is one line of JSON and decodes to the same classes and values. */
	@SuppressWarnings("unchecked")
	@Test
	public void storedDataSurvivesJsonOnOneLine() throws Exception {
		ArrayList<PortfolioV2> portfolios = new ArrayList<PortfolioV2>();
		PortfolioV2 portfolio = new PortfolioV2();
		// A newline in a name checks that encode escapes it, since the output must stay on one
		// line.
		portfolio.setName("Long\nterm");
		PositionV2 position = new PositionV2("SHA:600036", "招商银行");
		Transaction buy = new Transaction();
		buy.setShares(300);
		buy.setAvgPrice(31.5);
		position.getTransactions().add(buy);
		portfolio.getPositions().add(position);
		portfolios.add(portfolio);

		String text = JsonUtils.encode(portfolios);
		assertFalse(text.contains("\n"));
		ArrayList<PortfolioV2> back = (ArrayList<PortfolioV2>) JsonUtils.decode(text);
		// Comparing toString output checks the whole decoded tree in one step, as far as toString
		// shows it; the share count is then read directly.
		assertEquals(portfolios.toString(), back.toString());
		assertEquals(300, back.get(0).getPositions().get(0).getTransactions().get(0).getShares());

		SimpleQuotes quotes = new SimpleQuotes();
		SimpleQuote quote = new SimpleQuote();
		quote.setId("SHA:600036");
		quote.setPrice(31.36);
		quote.setYPrice(32);
		quotes.getItems().put("SHA:600036", quote);
		// A null value checks that encode keeps the key rather than dropping it, as containsKey
		// confirms below.
		quotes.getItems().put("SHE:000002", null);
		quotes.setLatestUpdateDate(1234L);
		// The key set is copied into its own HashSet, so it is a separate object and not a view of
		// the map.
		quotes.setLatestUpdateSymboles(new HashSet<String>(quotes.getItems().keySet()));
		SimpleQuotes quotesBack = (SimpleQuotes) JsonUtils.decode(JsonUtils.encode(quotes));
		assertEquals(31.36, quotesBack.getItems().get("SHA:600036").getPrice(), 0);
		assertEquals(32, quotesBack.getItems().get("SHA:600036").getYPrice(), 0);
		// updateTime is never set here, so whatever value a new quote starts with must survive the
		// round trip.
		assertEquals(quote.getUpdateTime(), quotesBack.getItems().get("SHA:600036").getUpdateTime());
		assertTrue(quotesBack.getItems().containsKey("SHE:000002"));
		assertEquals(1234L, quotesBack.getLatestUpdateDate());
		assertEquals(quotes.getLatestUpdateSymboles(), quotesBack.getLatestUpdateSymboles());

		Alarms alarms = new Alarms();
		alarms.put("SHA:600001", null);
		HashSet<Alarm> set = new HashSet<Alarm>();
		set.add(new Alarm("HKG:00700", 1, 320.5));
		alarms.put("HKG:00700", set);
		Alarms alarmsBack = (Alarms) JsonUtils.decode(JsonUtils.encode(alarms));
		assertTrue(alarmsBack.containsKey("SHA:600001"));
		assertNull(alarmsBack.get("SHA:600001"));
		Alarm alarm = alarmsBack.get("HKG:00700").iterator().next();
		// Compared through hash(), because the decoded Alarm is a different instance from the one
		// built here.
		assertEquals(new Alarm("HKG:00700", 1, 320.5).hash(), alarm.hash());

		Notes notes = new Notes();
		// Both the quotes and the newline in the note must be escaped. The decoded value must come
		// back as Notes itself, not as a plain map.
		notes.put("SHA:600036", "buy \"low\"\nsell high");
		String notesText = JsonUtils.encode(notes);
		assertFalse(notesText.contains("\n"));
		Object notesBack = JsonUtils.decode(notesText);
		assertSame(Notes.class, notesBack.getClass());
		assertEquals(notes, notesBack);
	}

	/** News titles and snippets arrive with HTML entities and are shown as plain text. */
	@Test
	public void decoderTurnsEntitiesIntoText() {
		// Named, decimal and hexadecimal entities all decode. < and > come back as literal
		// characters because they arrived escaped, and a bare % is left alone.
		assertEquals("Q&A: \"BOC\" <up> 5% 'hold' 中国",
				StringDecoder.decode("Q&amp;A: &quot;BOC&quot; &lt;up&gt; 5% &#39;hold&#39; &#20013;&#x56FD;"));
		assertEquals("plain", StringDecoder.decode("plain"));
	}

	/** A page comes back as text in its own charset; a missing page gives null. */
	@Test(timeout = 20000)
	public void httpHelperFetchesPagesFromTheServer() throws Exception {
		// The requests below expect the page to carry StockData's name for the symbol, so they are
		// answered by the server started here.
		StandInServer.start();
		Context context = RuntimeEnvironment.getApplication();
		HttpHelper http = HttpHelper.getInstance(context);
		StockData.Stock stock = StockData.find("HKG:00700");

		String page = http.getString("http://www.google.com/finance/info?q=" + stock.symbol);
		assertTrue(page, page.contains(stock.name));
		// a missing page or image gives its connection back: more of them than the ten
		// connections per host leave the next page to come through
		for (int i = 0; i < 11; i++) {
			// Eleven rounds give 22 missing resources, more than the ten connections per host. The
			// final fetch succeeds only if every miss released its connection, and the 20-second
			// timeout bounds a stall.
			assertNull(http.getString("http://www.google.com/finance/nothing-here"));
			assertNull(http.getBytes("http://www.google.com/finance/nothing-here.png"));
		}
		assertTrue(http.getString("http://www.google.com/finance/info?q=" + stock.symbol).contains(stock.name));
	}

	/** The memory cache keeps the three most recently used entries; files expire with age. */
	@Test
	public void cachesDropLeastUsedAndOldEntries() throws Exception {
		LruCache<String, String> memory = new LruCache<String, String>();
		memory.put("a", "1");
		memory.put("b", "2");
		memory.put("c", "3");
		// Reading a makes it the most recent entry, so putting d evicts b, the least recently
		// used, instead of a.
		memory.get("a");
		memory.put("d", "4");
		assertNull(memory.get("b"));
		assertEquals("1", memory.get("a"));
		assertEquals("4", memory.get("d"));

		FileCache files = new FileCache(RuntimeEnvironment.getApplication(), "test");
		files.putBytes("http://m.example/news/1", "新闻".getBytes("utf-8"));
		// The second argument is a maximum age. A file only a moment old passes 60000 but not 0,
		// and the failed read deletes it, so even 60000 then finds nothing.
		assertEquals("新闻", files.getString("http://m.example/news/1", 60000));
		assertNull(files.getString("http://m.example/news/1", 0));
		assertNull("an expired file is removed", files.getString("http://m.example/news/1", 60000));
	}
}
