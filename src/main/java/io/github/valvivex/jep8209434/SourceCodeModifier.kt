/*
 * Rewrites source text in one pass, turning each `~>` followed by an expression and `;` into
 * `{return ` expression `;}`. One state machine tracks whether the scan is inside such a body and,
 * within it, string and char literals, comments and brace depth, so that only a top-level `;` ends
 * the body. A `~` is held back for one character to see whether `>` follows. For example, `int f()
 * ~>a+b;` becomes `int f() {return a+b;}`.
 */
package io.github.valvivex.jep8209434

object SourceCodeModifier
{
    // Expands concise method bodies written as "~> expression;" into "{return expression;}"
    fun modifySourceCode(sourceCode:String) : String
    {
        val expandedSourceCode=StringBuilder()
        val chars=sourceCode.toCharArray()
        // True means the previous `~` has not been written yet when outside a body.
        var previousCharWasTilda=false
        var isInsideConciseMethodBody=false
        var isInsideSingleLineCommentInsideCMB=false
        var isInsideMultiLineCommentInsideCMB=false
        // Counts braces opened in the body, such as lambda or anonymous class bodies, so their
        // inner `;` characters do not end it.
        var blockDepthInsideCMB=0
        // The quote of a string or char literal inside the body, whose `;`, braces and comment
        // markers are text; an escaped character never closes it.
        var literalQuoteInsideCMB:Char?=null
        // Set after a backslash so that the next character is taken as text even if it is the
        // quote.
        var previousCharWasEscapeInsideCMB=false
        var i=0; while (i<chars.size)
        {
            val currentCharIsTilda=chars[i]=='~'
            if (previousCharWasTilda&&chars[i]=='>')
            {
                expandedSourceCode.append("{return ")
                isInsideConciseMethodBody=true
            }
            else
            {
                // A held `~` that does not start `~>` is written here; inside a body it was
                // written already. The character after it is handled as any other.
                if (previousCharWasTilda&&!isInsideConciseMethodBody)
                    expandedSourceCode.append('~')

                if (isInsideConciseMethodBody)
                {
                    expandedSourceCode.append(chars[i])

                    if (literalQuoteInsideCMB!=null)
                    {
                        if (previousCharWasEscapeInsideCMB)
                            previousCharWasEscapeInsideCMB=false
                        else if (chars[i]=='\\')
                            previousCharWasEscapeInsideCMB=true
                        else if (chars[i]==literalQuoteInsideCMB)
                            literalQuoteInsideCMB=null
                    }
                    else if (!isInsideSingleLineCommentInsideCMB&&!isInsideMultiLineCommentInsideCMB&&(chars[i]=='"'||chars[i]=='\''))
                        literalQuoteInsideCMB=chars[i]
                    else if (chars[i]=='/'&&i+1<chars.size&&chars[i+1]=='/')
                        isInsideSingleLineCommentInsideCMB=true
                    else if (isInsideSingleLineCommentInsideCMB&&(chars[i]=='\n'||chars[i]=='\r'))
                        isInsideSingleLineCommentInsideCMB=false
                    else if (chars[i]=='/'&&i+1<chars.size&&chars[i+1]=='*')
                        isInsideMultiLineCommentInsideCMB=true
                    else if (chars[i]=='*'&&i+1<chars.size&&chars[i+1]=='/')
                        isInsideMultiLineCommentInsideCMB=false
                    else if (!isInsideSingleLineCommentInsideCMB&&!isInsideMultiLineCommentInsideCMB&&chars[i]=='{')
                        blockDepthInsideCMB++
                    else if (!isInsideSingleLineCommentInsideCMB&&!isInsideMultiLineCommentInsideCMB&&chars[i]=='}')
                        blockDepthInsideCMB--
                    else if (chars[i]==';'&&!isInsideSingleLineCommentInsideCMB&&!isInsideMultiLineCommentInsideCMB&&blockDepthInsideCMB==0)
                    {
                        expandedSourceCode.append('}')
                        isInsideConciseMethodBody=false
                    }

                }
                else if (!currentCharIsTilda)
                    expandedSourceCode.append(chars[i])
            }

            previousCharWasTilda=currentCharIsTilda
            ++i
        }
        // A `~` that ends the input has no following character to decide it, so it is written
        // here.
        if (previousCharWasTilda&&!isInsideConciseMethodBody)
            expandedSourceCode.append('~')

        return expandedSourceCode.toString()
    }
}
