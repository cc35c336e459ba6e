/*
 * Popup screen entered through a shared-element transition named "hello". It moves the
 * transition's snapshot view into the incoming FrameLayout so the snapshot sits above the other
 * views while the transition runs. Its callback hides imageView11 while elements are mapped and
 * while the transition starts. When the transition ends it swaps the snapshot out and shows
 * imageView11. The callback keeps the snapshot in its own field so it is laid out only once.
 * finishAfterTransition shows the image again on the way out.
 */
package com.draneria.nrictools;

import android.app.Activity;
import android.app.SharedElementCallback;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Map;

/**
 * Popup activity that lays out a snapshot of the shared element during its enter transition.
 */

public class GeneratePopUp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_popup);
        // Only the enter transition is hooked. The anonymous callback holds sharedView across its
        // start and end calls.
        setEnterSharedElementCallback(new SharedElementCallback() {

            // Our shared snapshot view
            View sharedView;

            // Runs before start and end. The real image stays hidden until the transition ends.
            @Override
            public void onMapSharedElements(List<String> names,
                                            Map<String, View> sharedElements) {
                // Hide the image while the shared elements are mapped
                findViewById(R.id.imageView11).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSharedElementStart(List<String> sharedElementNames,
                                             List<View> sharedElements,
                                             List<View> sharedElementSnapshots) {
                // Lays out and shows the snapshot. The real image is hidden again in case mapping
                // was skipped.
                layoutSharedElement(sharedElementNames, sharedElements,
                        sharedElementSnapshots, false);
                if (sharedView != null) {
                    sharedView.setVisibility(View.VISIBLE);
                }
                findViewById(R.id.imageView11).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSharedElementEnd(List<String> sharedElementNames,
                                           List<View> sharedElements,
                                           List<View> sharedElementSnapshots) {
                // The start call has normally set sharedView already, so this layout call returns
                // at once. Its centring branch runs only if start found no "hello" element.
                layoutSharedElement(sharedElementNames, sharedElements,
                        sharedElementSnapshots, true);
                if (sharedView != null) {
                    sharedView.setVisibility(View.INVISIBLE);
                }
                findViewById(R.id.imageView11).setVisibility(View.VISIBLE);
            }

            // Attaches the snapshot of the "hello" element to that element's view, which must be a
            // FrameLayout. Nothing happens if no name matches.
            private void layoutSharedElement(List<String> sharedElementNames,
                                             List<View> sharedElements,
                                             List<View> sharedElementSnapshots, final boolean isExit) {
                // We only care about 1 snapshot view and element
                if (sharedView != null) {
                    // Once a snapshot is attached, later calls must not add it to the container a
                    // second time.
                    return;
                }

                // Loop over the names to find our element name
                for (int i = 0; i < sharedElementNames.size(); i++) {
                    String name = sharedElementNames.get(i);

                    // Names, elements and snapshots are parallel lists, so index i picks the
                    // matching view and snapshot.
                    if ("hello".equals(name)) {
                        // We found it. Apply our snapshot to the new view to
                        // make it overlay above any other views.
                        FrameLayout container = (FrameLayout) sharedElements
                                .get(i);
                        // The snapshot keeps its current pixel size, and the layout params reuse
                        // it.
                        sharedView = sharedElementSnapshots.get(i);
                        int width = sharedView.getWidth();
                        int height = sharedView.getHeight();
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                width, height);
                        // Combined gravity centres the snapshot inside the FrameLayout on both
                        // axes.
                        lp.gravity = Gravity.CENTER_HORIZONTAL
                                | Gravity.CENTER_VERTICAL;

                        int widthSpec = View.MeasureSpec.makeMeasureSpec(width,
                                View.MeasureSpec.EXACTLY);
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(height,
                                View.MeasureSpec.EXACTLY);
                        // Measured and laid out at exactly its own size so it draws right away,
                        // without waiting for a layout pass.
                        sharedView.measure(widthSpec, heightSpec);
                        sharedView.layout(0, 0, width, height);
                        sharedView.setTransitionName("snapshot");
                        // Centres the container in R.id.container by hand. A 1080×1920 parent with
                        // a 600×400 snapshot gives left 240 and top 760.
                        if (isExit) {
                            ViewGroup parent = findViewById(R.id.container);
                            int left = (parent.getWidth() - width) / 2;
                            int top = (parent.getHeight() - height) / 2;
                            container.measure(widthSpec, heightSpec);
                            container.layout(left, top, left + width, top
                                    + height);
                        }
                        // Adding the snapshot as a child overlays it on the container's other
                        // content.
                        container.addView(sharedView, lp);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void finishAfterTransition() {
        // Runs the exit transition, then makes sure the real image is visible again.
        super.finishAfterTransition();
        // Show the image again when we return
        findViewById(R.id.imageView11).setVisibility(View.VISIBLE);
    }
}
