/*
 * Lets the user pick a sticker from six groups of drawable ids shown in one grid. Clicking a group
 * icon records selectedGroup, swaps in an ImageAdapter over that group's array and shows only that
 * group's marker. The grid's item click maps the position back through the same array and reports
 * the id to the registered StickerListener. Picking a sticker, the layout's back button and the
 * hardware back key each remove the fragment with a transaction; the two back paths also re-enable
 * the host's save view.
 */
package com.seltezo.pipcam.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltezo.pipcam.R;
import com.seltezo.pipcam.adapters.ImageAdapter;

public class StickerFragment extends Fragment implements View.OnClickListener {

    /**
     * One icon per sticker group, each routed to onClick by its view id.
     */
    private ImageView groupIcon1,groupIcon2,groupIcon3,groupIcon4,groupIcon5,groupIcon6;
    /**
     * Exactly one marker is visible at a time, marking the group whose array is in the grid.
     */
    private View markerGroup1,markerGroup2,markerGroup3,markerGroup4,markerGroup5,markerGroup6;

    private GridView stickerGrid;

    private View rootView;

    /**
     * May be null; a pick then only closes the fragment.
     */
    private StickerListener listener;

    /**
     * Group 1 has 16 ids, in grid order; the item click indexes this array by position, so it must
     * be the same array the adapter was built from.
     */
    private int []birthdayIds={
            R.drawable.birthday01	,
            R.drawable.birthday02	,
            R.drawable.birthday03	,
            R.drawable.birthday04	,
            R.drawable.birthday05	,
            R.drawable.birthday06	,
            R.drawable.birthday07	,
            R.drawable.birthday08	,
            R.drawable.birthday09	,
            R.drawable.birthday10	,
            R.drawable.birthday11	,
            R.drawable.birthday12	,
            R.drawable.birthday13	,
            R.drawable.birthday14	,
            R.drawable.birthday15	,
            R.drawable.birthday16

    };

    /**
     * Group 2 has 22 ids and is shown by the second icon.
     */
    private int []doodleIds={
            R.drawable.doodle01	,
            R.drawable.doodle02	,
            R.drawable.doodle03	,
            R.drawable.doodle04	,
            R.drawable.doodle05	,
            R.drawable.doodle06	,
            R.drawable.doodle07	,
            R.drawable.doodle08	,
            R.drawable.doodle09	,
            R.drawable.doodle10	,
            R.drawable.doodle11	,
            R.drawable.doodle12	,
            R.drawable.doodle13	,
            R.drawable.doodle14	,
            R.drawable.doodle15	,
            R.drawable.doodle16	,
            R.drawable.doodle17	,
            R.drawable.doodle18	,
            R.drawable.doodle19	,
            R.drawable.doodle20	,
            R.drawable.doodle21	,
            R.drawable.doodle22



    };

    /**
     * Group 3 has 22 ids and is shown by the third icon.
     */
    private int []emotionIds={
            R.drawable.emotion01	,
            R.drawable.emotion02	,
            R.drawable.emotion03	,
            R.drawable.emotion04	,
            R.drawable.emotion05	,
            R.drawable.emotion06	,
            R.drawable.emotion07	,
            R.drawable.emotion08	,
            R.drawable.emotion09	,
            R.drawable.emotion10	,
            R.drawable.emotion11	,
            R.drawable.emotion12	,
            R.drawable.emotion13	,
            R.drawable.emotion14	,
            R.drawable.emotion15	,
            R.drawable.emotion16	,
            R.drawable.emotion17	,
            R.drawable.emotion18	,
            R.drawable.emotion19	,
            R.drawable.emotion20	,
            R.drawable.emotion21	,
            R.drawable.emotion22

    };

    /**
     * Group 4 has 18 ids and is shown by the fourth icon.
     */
    private int []loveIds={
            R.drawable.love01	,
            R.drawable.love02	,
            R.drawable.love03	,
            R.drawable.love04	,
            R.drawable.love05	,
            R.drawable.love06	,
            R.drawable.love07	,
            R.drawable.love08	,
            R.drawable.love09	,
            R.drawable.love10	,
            R.drawable.love11	,
            R.drawable.love12	,
            R.drawable.love13	,
            R.drawable.love14	,
            R.drawable.love15	,
            R.drawable.love16	,
            R.drawable.love17	,
            R.drawable.love18

    };

    /**
     * Group 5 has 22 ids and is shown by the fifth icon.
     */
    private int []textStickerIds={
            R.drawable.text_sticker01	,
            R.drawable.text_sticker02	,
            R.drawable.text_sticker03	,
            R.drawable.text_sticker04	,
            R.drawable.text_sticker05	,
            R.drawable.text_sticker06	,
            R.drawable.text_sticker07	,
            R.drawable.text_sticker08	,
            R.drawable.text_sticker09	,
            R.drawable.text_sticker10	,
            R.drawable.text_sticker11	,
            R.drawable.text_sticker12	,
            R.drawable.text_sticker13	,
            R.drawable.text_sticker14	,
            R.drawable.text_sticker15	,
            R.drawable.text_sticker16	,
            R.drawable.text_sticker17	,
            R.drawable.text_sticker18	,
            R.drawable.text_sticker19	,
            R.drawable.text_sticker20	,
            R.drawable.text_sticker21	,
            R.drawable.text_sticker22

    };

    /**
     * Group 6 has 22 ids and is shown by the sixth icon.
     */
    private int []weddingIds={
            R.drawable.wedding01	,
            R.drawable.wedding02	,
            R.drawable.wedding03	,
            R.drawable.wedding04	,
            R.drawable.wedding05	,
            R.drawable.wedding06	,
            R.drawable.wedding07	,
            R.drawable.wedding08	,
            R.drawable.wedding09	,
            R.drawable.wedding10	,
            R.drawable.wedding11	,
            R.drawable.wedding12	,
            R.drawable.wedding13	,
            R.drawable.wedding14	,
            R.drawable.wedding15	,
            R.drawable.wedding16	,
            R.drawable.wedding17	,
            R.drawable.wedding18	,
            R.drawable.wedding19	,
            R.drawable.wedding20	,
            R.drawable.wedding21	,
            R.drawable.wedding22
    };

    /**
     * Ranges from 1 to 6 and must match the array in the grid; it starts at 1 because onCreateView
     * binds the first group initially.
     */
    private int selectedGroup=1;

    /**
     * The listener is read only when a sticker is tapped, so it can be set any time before then.
     */
    public void setOnStickerSelectedListener(StickerListener sl){

        this.listener=sl;

    }

    /**
     * Receives the drawable resource id of the picked sticker.
     */
    public interface StickerListener{
        public void onStickerSelected(int id);
    }

    @Override
    public void onClick(View v) {

        // Each case sets selectedGroup and the adapter together, so a later item click indexes the
        // array on screen; a view with any other id changes nothing.
        switch (v.getId()){

            case R.id.stickerGroup1:
                selectedGroup=1;
                // A fresh adapter is built on every switch, so the grid starts again at its first
                // cell.
                stickerGrid.setAdapter(new ImageAdapter(birthdayIds, getActivity()));
                markerGroup1.setVisibility(View.VISIBLE);
                markerGroup2.setVisibility(View.GONE);
                markerGroup3.setVisibility(View.GONE);
                markerGroup4.setVisibility(View.GONE);
                markerGroup5.setVisibility(View.GONE);
                markerGroup6.setVisibility(View.GONE);
                break;

            case R.id.stickerGroup2:
                selectedGroup=2;
                stickerGrid.setAdapter(new ImageAdapter(doodleIds, getActivity()));
                markerGroup1.setVisibility(View.GONE);
                markerGroup2.setVisibility(View.VISIBLE);
                markerGroup3.setVisibility(View.GONE);
                markerGroup4.setVisibility(View.GONE);
                markerGroup5.setVisibility(View.GONE);
                markerGroup6.setVisibility(View.GONE);
                break;

            case R.id.stickerGroup3:
                selectedGroup=3;
                stickerGrid.setAdapter(new ImageAdapter(emotionIds, getActivity()));
                markerGroup1.setVisibility(View.GONE);
                markerGroup2.setVisibility(View.GONE);
                markerGroup3.setVisibility(View.VISIBLE);
                markerGroup4.setVisibility(View.GONE);
                markerGroup5.setVisibility(View.GONE);
                markerGroup6.setVisibility(View.GONE);
                break;

            case R.id.stickerGroup4:
                selectedGroup=4;
                stickerGrid.setAdapter(new ImageAdapter(loveIds, getActivity()));
                markerGroup1.setVisibility(View.GONE);
                markerGroup2.setVisibility(View.GONE);
                markerGroup3.setVisibility(View.GONE);
                markerGroup4.setVisibility(View.VISIBLE);
                markerGroup5.setVisibility(View.GONE);
                markerGroup6.setVisibility(View.GONE);
                break;

            case R.id.stickerGroup5:
                selectedGroup=5;
                stickerGrid.setAdapter(new ImageAdapter(textStickerIds, getActivity()));
                markerGroup1.setVisibility(View.GONE);
                markerGroup2.setVisibility(View.GONE);
                markerGroup3.setVisibility(View.GONE);
                markerGroup4.setVisibility(View.GONE);
                markerGroup5.setVisibility(View.VISIBLE);
                markerGroup6.setVisibility(View.GONE);
                break;

            case R.id.stickerGroup6:
                selectedGroup=6;
                stickerGrid.setAdapter(new ImageAdapter(weddingIds, getActivity()));
                markerGroup1.setVisibility(View.GONE);
                markerGroup2.setVisibility(View.GONE);
                markerGroup3.setVisibility(View.GONE);
                markerGroup4.setVisibility(View.GONE);
                markerGroup5.setVisibility(View.GONE);
                markerGroup6.setVisibility(View.VISIBLE);
                break;


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.sticker_fragment_layout, container, false);

        stickerGrid=(GridView)rootView.findViewById(R.id.stickerGridView);

        // The first group is bound up front to agree with selectedGroup's starting value of 1.
        stickerGrid.setAdapter(new ImageAdapter(birthdayIds, getActivity()));

        groupIcon1 = (ImageView)rootView.findViewById(R.id.stickerGroup1);
        groupIcon2 = (ImageView)rootView.findViewById(R.id.stickerGroup2);
        groupIcon3 = (ImageView)rootView.findViewById(R.id.stickerGroup3);
        groupIcon4	= (ImageView)rootView.findViewById(R.id.stickerGroup4);
        groupIcon5	= (ImageView)rootView.findViewById(R.id.stickerGroup5);
        groupIcon6	= (ImageView)rootView.findViewById(R.id.stickerGroup6);

        // This fragment's onClick handles all six icons and tells them apart by view id.
        groupIcon1.setOnClickListener(this);
        groupIcon2.setOnClickListener(this);
        groupIcon3.setOnClickListener(this);
        groupIcon4.setOnClickListener(this);
        groupIcon5.setOnClickListener(this);
        groupIcon6.setOnClickListener(this);

        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Stays 0 only if selectedGroup matched no group; since it only ever holds 1 to 6,
                // exactly one branch assigns it.
                int stickerId=0;

                if(selectedGroup==1){

                    stickerId=birthdayIds[position];
                }
                if(selectedGroup==2){

                    stickerId=doodleIds[position];
                }
                if(selectedGroup==3){

                    stickerId=emotionIds[position];
                }
                if(selectedGroup==4){

                    stickerId=loveIds[position];
                }
                if(selectedGroup==5){

                    stickerId=textStickerIds[position];
                }
                if(selectedGroup==6){

                    stickerId=weddingIds[position];
                }

                // Without a listener the pick is not reported, but the fragment still closes.
                if(listener!=null){
                    listener.onStickerSelected(stickerId);
                }

                // This path removes the fragment without touching the host's save view, unlike
                // both back paths.
                getActivity().getFragmentManager().beginTransaction().remove(StickerFragment.this).commit();
            }
        });

        rootView.findViewById(R.id.imgButtonBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getActivity().getFragmentManager().beginTransaction().remove(StickerFragment.this).commit();

                // Re-enables the host's save view when leaving without a pick.
                getActivity().findViewById(R.id.save).setEnabled(true);

            }
        });

        ((TextView)rootView.findViewById(R.id.titleActionBar)).setText("Select a Sticker");

        // The tick button is hidden because tapping a sticker selects it directly.
        rootView.findViewById(R.id.buttonTick).setVisibility(View.GONE);

        // The markers are looked up after the listeners are set; that order is harmless because
        // clicks cannot arrive before onCreateView returns.
        markerGroup1 = rootView.findViewById(R.id.markerGroup1);
        markerGroup2 = rootView.findViewById(R.id.markerGroup2);
        markerGroup3 = rootView.findViewById(R.id.markerGroup3);
        markerGroup4 = rootView.findViewById(R.id.markerGroup4);
        markerGroup5 = rootView.findViewById(R.id.markerGroup5);
        markerGroup6 = rootView.findViewById(R.id.markerGroup6);

        // The initial marker state matches the first group bound above.
        markerGroup1.setVisibility(View.VISIBLE);
        markerGroup2.setVisibility(View.GONE);
        markerGroup3.setVisibility(View.GONE);
        markerGroup4.setVisibility(View.GONE);
        markerGroup5.setVisibility(View.GONE);
        markerGroup6.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();

        /** register back button**/

        getView().setFocusableInTouchMode(true);
        // The root must be focusable in touch mode and hold focus for its key listener to receive
        // the back key.
        getView().requestFocus();

        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acting only on ACTION_UP makes the removal run once per press, while the down
                // event falls through.
                if(event.getAction() == KeyEvent.ACTION_UP){

                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        Log.i("Fragment...","back press");
                        getActivity().findViewById(R.id.save).setEnabled(true);
                        getActivity().getFragmentManager().beginTransaction().remove(StickerFragment.this).commit();
                        // Returning true consumes the key, so the activity does not also handle
                        // this back press.
                        return true;

                    }
                }

                // Every other key and action is left to default handling.
                return false;
            }

        });

    }
}
