// Stand-in for androidx.paging:paging-rxjava2 (PagingRx), which no registry here serves.
// Written from the app's calls: it holds only the members the app uses.
package androidx.paging.rxjava2

import androidx.paging.Pager
import androidx.paging.PagingData
import io.reactivex.Observable
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.rx2.asObservable

/**
 * The one member the app calls (PagingRx.getObservable(pager), ProductNotFoundRepository): it
 * emits the pager's flow as an Observable.
 */
object PagingRx {
    @JvmStatic
    fun <Key : Any, Value : Any> getObservable(pager: Pager<Key, Value>): Observable<PagingData<Value>> =
        pager.flow.conflate().asObservable()
}
