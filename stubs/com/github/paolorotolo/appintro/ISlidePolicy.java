// Stand-in for AppIntro's ISlidePolicy (com.github.paolorotolo.appintro), which no registry serves
// for AndroidX: only the members the tutorial calls.
package com.github.paolorotolo.appintro;

/**
 * A slide that may keep the user from leaving it forwards.
 */
public interface ISlidePolicy {
    boolean isPolicyRespected();

    void onUserIllegallyRequestedNextPage();
}
