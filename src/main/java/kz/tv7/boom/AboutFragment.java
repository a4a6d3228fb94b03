/*
 * Builds an about screen whose controls each start another activity: a help-slides screen, an
 * email chooser for feedback, or a web view of one of two fixed addresses. onCreateView inflates
 * the layout, finds the views, wires their click listeners and decides whether the developer link
 * is shown. onAttach reports the about section to the host, which must be a DrawerActivity.
 */
package kz.tv7.boom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * A simple {@link Fragment} subclass.
 */
public class AboutFragment extends Fragment {


    /**
     * These view references are set only in onCreateView and stay null before it runs.
     */
    private Button m_button_help_slides;
    private Button m_button_feed_back;
    private TextView m_uiDevLink;
    private View m_sponsor_image;



    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        m_button_help_slides = (Button) v.findViewById(R.id.button_help_slides);
        m_button_feed_back = (Button) v.findViewById(R.id.button_feed_back);


        m_button_help_slides.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHelpSlides();
            }
        });

        m_button_feed_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFeedBack();
            }
        });

        m_uiDevLink = (TextView)v.findViewById(R.id.id_developer_string);
        m_uiDevLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDeveloper();
            }
        });

        // The developer link is shown only after a fixed point in time (Unix seconds)
        if(System.currentTimeMillis()/1000 > 1428624000)
        {
            // The current time is cut to whole seconds by the integer division, and the strict
            // comparison keeps the link hidden during the threshold second itself.
            m_uiDevLink.setVisibility(View.VISIBLE);
        }else{
            m_uiDevLink.setVisibility(View.GONE);
        }

        m_sponsor_image = v.findViewById(R.id.sponsor_image);
        m_sponsor_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSponsor();
            }
        });

        return  v;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast fails with a ClassCastException if the host activity is not a DrawerActivity.
        super.onAttach(activity);
        ((DrawerActivity) activity).onSectionAttached(DrawerAdapter.DRAWER_ITEM_ABOUT);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void goToHelpSlides()
    {
        Intent i = new Intent(getActivity(), HelpSlidesActivity.class);
        startActivity(i);
    }

    private void doFeedBack()
    {
        // A mailto URI with ACTION_SENDTO limits the choice to apps that handle that scheme, and
        // the chooser is titled from a string resource.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "feedback@app.example", null));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.text_sendemail)));
    }

    private void goToDeveloper()
    {
        String url = "http://developer.example";
        // Any app that handles the http URI may open it; if none does, startActivity throws
        // ActivityNotFoundException.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void goToSponsor()
    {
        String url = "http://sponsor.example/";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);

    }
}
