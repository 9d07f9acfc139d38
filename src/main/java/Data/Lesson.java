/*
 * Holds a lesson's integer id and title. The id also picks the lesson's "img_<id>" drawable in the
 * grid and on the play screen.
 */
package Data;

public class Lesson {
    private int id_lesson ;
    private String title_lesson ;

    public Lesson(int id , String title ){
        setId_lesson(id);
        setTitle_lesson(title);
    }

    public int getId_lesson() {
        return id_lesson;
    }

    public void setId_lesson(int id) {
        this.id_lesson = id;
    }

    public String getTitle_lesson() {
        return title_lesson;
    }

    public void setTitle_lesson(String title) {
        this.title_lesson = title;
    }
}
