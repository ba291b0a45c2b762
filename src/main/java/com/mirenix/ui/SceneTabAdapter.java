/*
 * Serves three fixed tabs, positions 0 to 2, as one SceneFragment, one DialogueFragment and one
 * PracticeFragment, each created lazily and kept in a field. isDataLoaded decides whether
 * fragments start loading. resumeFragments sets it and starts the existing fragments, and
 * fragments made or adopted afterwards start at once. setPrimaryItem also tracks the visible tab
 * and tells the old and new fragment about the switch.
 */
package com.mirenix.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * Manage primary item switching for scene tab fragments.
 */
public class SceneTabAdapter extends FragmentPagerAdapter {

    /**
     * -1 until the first setPrimaryItem, so the first call deselects nothing.
     */
    private int currentPosition = -1;
    private String[] titles;
    private SceneFragment sceneFragment;
    private DialogueFragment dialogueFragment;
    private PracticeFragment practiceFragment;
    private Context context;
    /**
     * Passed to newInstance so fragments created after resumeFragments know the data is ready.
     */
    private Boolean isDataLoaded = false;

    public SceneTabAdapter(Context context, FragmentManager fm, String[] titles) {

        super(fm);

        this.titles = titles;
        this.context = context;
    }

    /**
     * The scene fragment is left alone; only the other two reload.
     */
    public void reloadFragments() {
        if (dialogueFragment != null) {
            dialogueFragment.reload();
        }

        if (practiceFragment != null) {
            practiceFragment.reload();
        }
    }

    public void resumeFragments() {
        if (dialogueFragment != null) {
            dialogueFragment.requestLoad();
        }

        if (practiceFragment != null) {
            practiceFragment.start();
        }

        if (sceneFragment != null) {
            sceneFragment.onShown();
        }

        // Set after the calls above, so fragments created later get true through getItem.
        isDataLoaded = true;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // Positions other than 0 to 2 return null.
        switch (position) {
            case 0:
                if (sceneFragment == null) {
                    sceneFragment = SceneFragment.newInstance(context, isDataLoaded);
                }
                fragment = sceneFragment;
                break;

            case 1:
                if (dialogueFragment == null) {
                    dialogueFragment = DialogueFragment.newInstance(context, isDataLoaded);
                }
                fragment = dialogueFragment;
                break;

            case 2:
                if (practiceFragment == null) {
                    practiceFragment = PracticeFragment.newInstance(context, isDataLoaded);
                }
                fragment = practiceFragment;
                break;
        }

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as changed makes notifyDataSetChanged rebuild all pages instead of
        // keeping them.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps the index: with three titles, position 4 shows titles[1].
        return titles[position % titles.length];
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        switch (position) {
            case 0:
                // A null field here means the pager supplied a fragment this adapter did not
                // create, such as one restored by the FragmentManager. It is adopted and started
                // if data is already loaded.
                if (sceneFragment == null) {
                    sceneFragment = (SceneFragment) object;

                    if (isDataLoaded) {
                        sceneFragment.onShown();
                    }
                }
                break;

            case 1:
                if (dialogueFragment == null) {
                    dialogueFragment = (DialogueFragment) object;

                    if (isDataLoaded) {
                        dialogueFragment.requestLoad();
                    }
                }
                break;

            case 2:
                if (practiceFragment == null) {
                    practiceFragment = (PracticeFragment) object;

                    if (isDataLoaded) {
                        practiceFragment.start();
                    }
                }
                break;
        }

        // Runs only on a real change. Moving from 1 to 2, for example, pauses the dialogue
        // fragment and then schedules the practice tip.
        if (currentPosition != position) {
            if (currentPosition == 0) {
                sceneFragment.onPageDeselected();
            } else if (currentPosition == 1) {
                dialogueFragment.onPauseRequested();
            } else if (currentPosition == 2) {
                practiceFragment.pause();
            }

            if (position == 0) {
                sceneFragment.onPageSelected();
            } else if (position == 1) {
                dialogueFragment.onTipRequested();
            } else if (position == 2) {
                practiceFragment.scheduleStartTip();
            }

            currentPosition = position;
        }
    }
}
