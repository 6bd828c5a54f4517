// Stand-in for AnimationLib's AnimationType (com.podcopic.animationlib), which no registry here serves.
// Written from the app's calls: it holds only the members the app uses.
package com.podcopic.animationlib.library

/**
 * The kinds of slide the app names. "In" slides the view from outside the given side to its
 * place; "Out" slides it from its place out past the given side.
 */
enum class AnimationType {
    SlideInLeft,
    SlideInRight,
    SlideOutLeft,
    SlideOutRight
}
