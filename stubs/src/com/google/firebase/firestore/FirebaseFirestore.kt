// Stand-in for com.google.firebase:firebase-firestore (FirebaseFirestore), which no registry here serves.
// Written from the app's calls: it holds only the members the app uses.
package com.google.firebase.firestore

/**
 * The app only holds an instance (LoginPresenter) and calls none of its members; no cloud behind it.
 */
class FirebaseFirestore private constructor() {

    companion object {
        private val instance = FirebaseFirestore()

        /**
         * Gives one instance even with no FirebaseApp set up; the library's getInstance throws
         * then.
         */
        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}
