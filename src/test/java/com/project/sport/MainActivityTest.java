package com.project.sport;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void homeListsTheServersCategories() {
        MainActivity main = launch(MainActivity.class);
        ListView list = main.findViewById(R.id.list_category);
        waitForRows("categories", list, 5);
        assertEquals("Football", text(row(list, 0), R.id.txt_category));
    }
}
