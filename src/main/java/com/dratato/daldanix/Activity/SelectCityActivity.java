/*
 * Shows a plain list of city names read from a raw JSON resource and returns the tapped name to
 * the caller. The cities list backs both the adapter and the click handler, so a list position
 * indexes straight into it.
 */
package com.dratato.daldanix.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dratato.daldanix.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** 选择城市:列出 R.raw.ddes_gd_areas 中的城市,选中的城市名以 extra "selectCity" 返回 */
public class SelectCityActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> cities = new ArrayList<>();
        try {
            // Expects {"RECORDS":[{"name":...},...]}. On a read or parse error, the list keeps
            // only the names added before the failure, possibly none.
            JSONArray records = new JSONObject(readCities()).getJSONArray("RECORDS");
            for (int i = 0; i < records.length(); i++) {
                cities.add(records.getJSONObject(i).getString("name"));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cities));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("selectCity", cities.get(position));
                // Returns RESULT_OK with the name under "selectCity"; leaving with Back gives the
                // default cancelled result with no data.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);
    }

    /**
     * Collects all the bytes before decoding them as UTF-8, so multi-byte characters split across
     * 4096-byte reads stay intact.
     */
    private String readCities() throws IOException {
        InputStream in = getResources().openRawResource(R.raw.ddes_gd_areas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
