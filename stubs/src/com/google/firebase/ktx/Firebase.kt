// Stand-in for com.google.firebase:firebase-common-ktx (Firebase), which no registry here serves.
// Written from the app's calls: it holds only the members the app uses.
package com.google.firebase.ktx

/**
 * The Firebase entry point, as far as LoginPresenter touches it (Firebase.firestore). No cloud
 * behind it.
 */
object Firebase
