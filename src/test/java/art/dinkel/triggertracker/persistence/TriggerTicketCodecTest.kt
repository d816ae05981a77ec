package art.dinkel.triggertracker.persistence

import art.dinkel.triggertracker.model.TicketAnalysis
import art.dinkel.triggertracker.model.TriggerHypothesis
import art.dinkel.triggertracker.model.TriggerTicket
import org.junit.Assert.assertEquals
import org.junit.Test

class TriggerTicketCodecTest {
    private val full = TriggerTicket(
        id = "b|~,:", text = "Text mit | und ~", intensity = 7, createdAtMillis = 2_000,
        tags = listOf("Arbeit", "a,b"), audioPath = "/files/a.m4a", audioFileName = "a.m4a", audioCreatedAtMillis = 1_500,
        analysis = TicketAnalysis(
            summary = "S", triggerHypotheses = listOf(TriggerHypothesis("H1", "E1"), TriggerHypothesis("H2", "")),
            reflectionQuestions = listOf("Q1?", "Q2?"), acuteCareNotice = "Akut", createdAtMillis = 3_000,
        ),
    )
    private val plain = TriggerTicket(id = "a", text = "alt", intensity = null, createdAtMillis = 1_000)

    @Test
    fun decodeReadsWhatEncodeWritesSkipsBrokenLinesAndSortsNewestFirst() {
        val raw = TriggerTicketCodec.encode(listOf(plain, full)) + "\nkaputt|x\n" + "YQ|500|3|YWx0ZXI"
        val decoded = TriggerTicketCodec.decode(raw)
        assertEquals(listOf(full, plain, TriggerTicket("a", "alter", 3, 500)), decoded)
    }
}
