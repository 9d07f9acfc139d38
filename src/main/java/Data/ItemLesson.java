/*
 * Holds one expression of a lesson: an integer id with its French and English text. The
 * constructor goes through the setters, and PlayActivity uses the id to name the audio file it
 * fetches for that expression.
 */
package Data;

public class ItemLesson {
    private int id_ItemLesson;
    private String fr_expression, en_expression;

    public ItemLesson(int id, String fr, String en) {
        setId_ItemLesson(id);
        setFr_expression(fr);
        setEn_expression(en);
    }

    public int getId_ItemLesson() {
        return id_ItemLesson;
    }

    public void setId_ItemLesson(int id_ItemLesson) {
        this.id_ItemLesson = id_ItemLesson;
    }

    public String getFr_expression() {
        return fr_expression;
    }

    public void setFr_expression(String fr_expresssion) {
        this.fr_expression = fr_expresssion;
    }

    public String getEn_expression() {
        return en_expression;
    }

    public void setEn_expression(String en_expression) {
        this.en_expression = en_expression;
    }
}
