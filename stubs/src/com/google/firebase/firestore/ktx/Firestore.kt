// Stand-in for com.google.firebase:firebase-firestore-ktx (Firebase.firestore), which no registry here serves.
// Written from the app's calls: it holds only the members the app uses.
package com.google.firebase.firestore.ktx

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase

/**
 * The property LoginPresenter reads, giving the one FirebaseFirestore instance.
 */
val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.getInstance()
