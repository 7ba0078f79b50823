/*
 * Signals a reply whose command field names none of the expected commands.
 */
package api.sequencer

import app.utils.textField
import com.fasterxml.jackson.databind.JsonNode

class UnexpectedCommandException(commandOfTheResponse: String?, expectedCommand: String) :
    Exception("Unexpected command in response: $commandOfTheResponse, expected to be $expectedCommand") {
    companion object {
        fun checkCommand(root: JsonNode, vararg expectedCommand: String) {
            root.textField("command").let { commandOfTheResponse ->
                if (commandOfTheResponse !in expectedCommand)
                    throw UnexpectedCommandException(commandOfTheResponse, expectedCommand.joinToString())
            }
        }
    }
}
