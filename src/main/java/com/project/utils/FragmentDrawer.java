package com.project.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.project.sport.CoachProfile;
import com.project.sport.Complain;
import com.project.sport.FindCoach;
import com.project.sport.FindCourse;
import com.project.sport.Login;
import com.project.sport.MainActivity;
import com.project.sport.R;
import com.project.sport.StatusListActivity;
import com.project.sport.TraineeProfile;

import java.util.ArrayList;

/**
 * The navigation drawer of the main screens. Its entries follow the user stored in the "user"
 * preferences: a guest gets Login where a screen needs a user, a coach also gets the coach profile.
 */
public class FragmentDrawer extends Fragment {

    private DrawerLayout mDrawerLayout;
    private ListView drawerList;
    private final ArrayList<String> titles = new ArrayList<>();
    private final ArrayList<Class<?>> screens = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), screens.get(position));
                if (screens.get(position) == MainActivity.class) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                startActivity(intent);
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawers();
                }
            }
        });
        return drawerList;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mDrawerLayout = drawerLayout;
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                fillEntries();
            }
        });
    }

    /**
     * Read again on every resume and every opening, so that a login or a logout shows at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        fillEntries();
    }

    private void fillEntries() {
        SharedPreferences user = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        String uid = user.getString("uid", null);
        String utype = user.getString("utype", null);
        titles.clear();
        screens.clear();
        addEntry(R.string.home, MainActivity.class);
        addEntry(R.string.courses, FindCourse.class);
        addEntry(R.string.coaches, FindCoach.class);
        addEntry(R.string.resuest, uid != null ? StatusListActivity.class : Login.class);
        addEntry(R.string.profile, uid != null ? TraineeProfile.class : Login.class);
        if (uid != null && !"trainee".equals(utype)) {
            addEntry(R.string.coach_profile, CoachProfile.class);
        }
        addEntry(R.string.txt_complain, Complain.class);
        if (uid == null) {
            addEntry(R.string.login, Login.class);
        }
        drawerList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
    }

    private void addEntry(int title, Class<?> screen) {
        titles.add(getString(title));
        screens.add(screen);
    }
}
