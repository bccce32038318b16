/*
 * Shows a grid of level tiles and starts the game at the one picked. It chooses a layout by
 * Config.version and builds the ImageAdapter from the stored "maxlevel". On a click it stores the
 * 1-based level under "level", starts Vortex and finishes itself. A locked tile, which the adapter
 * disables, only shows a toast.
 */
package com.lorderen.amtalee.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.lorderen.amtalee.util.Config;

public class LevelChooser extends Activity {
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Only FULL and LITE set a layout here, and the GridView lookup below needs that layout to
        // hold GridView01.
        switch (Config.version) {
        case FULL:
            setContentView(R.layout.levelchooser);
            break;
        case LITE:
            setContentView(R.layout.levelchooser_lite);
            break;
        }
        
        GridView gridview = (GridView) findViewById(R.id.GridView01);
        gridview.setBackgroundColor(Color.rgb(139, 139, 131));
        gridview.setColumnWidth(150);
        gridview.setVerticalSpacing(8);
        gridview.setPadding(0, 8, 0, 8);
        // Defaults to 0 when nothing is stored, so only the first level is open.
        int maxlevel = PersistentData.getInstance(this).getPreferenceInt("maxlevel", 0);
        gridview.setAdapter(new ImageAdapter(this,maxlevel));
        gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // As many 150 px columns as fit, stretched to fill the width.
        gridview.setNumColumns(GridView.AUTO_FIT);
        
        // starts the game at the chosen level if it is unlocked
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	Intent myIntent = new Intent(LevelChooser.this, Vortex.class);
            	
            	// The enabled flag set by ImageAdapter is the lock check. Position 0 is stored as
            	// level 1, and Vortex reads "level" from the stored preference rather than from an
            	// intent extra.
            	if (v.isEnabled())
            	{
                    PersistentData.getInstance(LevelChooser.this).setPreferenceInt("level", position+1);
                    startActivity(myIntent);
                    LevelChooser.this.finish();
            	}
            	else
            	{
                    Toast.makeText(LevelChooser.this, getString(R.string.level_disabled), Toast.LENGTH_SHORT).show();
            	}
            }
	    });
    }
}
