/*
 * Shows the effect list so the user can pick one, and hands the pick back to the caller as an
 * activity result. The incoming "effect" extra only marks the current choice in EffectAdapter; the
 * reply carries the chosen Effect object under the same key with RESULT_OK.
 */
package com.belvifen.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.belvifen.App;
import com.belvifen.R;
import com.belvifen.adapters.EffectAdapter;
import com.belvifen.entities.Effect;

public class SelectEffect extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    public int selectedEffect = 0;
    public ListView effectList;
    public EffectAdapter effectAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_effect);

        Intent intent = getIntent();
        // Read as an int with 0 as default, while the reply stores an Effect object under the same
        // key, so callers read the two differently.
        selectedEffect = intent.getIntExtra("effect", 0);

        effectList = findViewById(R.id.effectList);
        // The rows come from the shared App.effects list.
        effectAdapter = new EffectAdapter(SelectEffect.this, R.layout.row_effect, App.effects);
        effectAdapter.setSelectedEffect(selectedEffect);
        effectList.setAdapter(effectAdapter);
        effectList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The row's tag must hold an Effect, or this cast throws. The tag, not the position,
        // decides the result.
        Effect effect = (Effect) view.getTag();

        Intent retIntent = new Intent();
        retIntent.putExtra("effect", effect);
        setResult(Activity.RESULT_OK, retIntent);
        finish();
    }
}
