package art.dinkel.triggertracker.persistence

import art.dinkel.triggertracker.model.MemoryLearningStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class InMemoryMemoryLearningStoreTest {
    @Test
    fun doublesReturnTheExistingLearningAndUnknownIdsChangeNothing() {
        val store = InMemoryMemoryLearningStore()
        val first = store.addProposal(" Ruhe ", listOf("a", "b", "a"), "Basis")
        store.confirmLearning(first.id)
        assertEquals(first.id, store.addProposal("ruhe", listOf("b", "a"), "andere").id)
        assertEquals("learning-2", store.addProposal("ruhe", listOf("a"), "Basis").id)

        assertFalse(store.confirmLearning("learning-9"))
        assertFalse(store.rejectLearning("learning-9"))
        assertFalse(store.deleteLearning("learning-9"))
        assertEquals(listOf(MemoryLearningStatus.Confirmed, MemoryLearningStatus.Proposed), store.listLearnings().map { it.status })
    }
}
